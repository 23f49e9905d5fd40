package com.jalralin.instashot.store.element;

/**
 * A question of the Q&A (store type 6): its answer, and the expand type ("Key.QA.Expend.Type") of
 * the screen whose help opens it first (0 when no screen names it).
 */
public class QAElement extends StoreElement {
    public String answer;
    public int expandType;
}
