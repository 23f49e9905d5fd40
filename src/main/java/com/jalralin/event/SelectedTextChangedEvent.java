package com.jalralin.event;

/**
 * Posted sticky by ItemOperationPresenter when the selected text item changed. Carries no data.
 */
public class SelectedTextChangedEvent {
}
