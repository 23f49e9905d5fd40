package com.jalralin.event;

/**
 * Posted sticky by VideoImportPresenter when an import has finished. Carries no data.
 */
public class ImportFinishEvent {
}
