package com.jalralin.event;

/**
 * Posted by VideoImportPresenter when the import screen is destroyed. Carries no data.
 */
public class ImportDestroyEvent {
}
