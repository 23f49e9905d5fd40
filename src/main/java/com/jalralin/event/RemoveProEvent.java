package com.jalralin.event;

/**
 * Posted sticky by the store detail screen so the Pro mark is removed. Carries no data.
 */
public class RemoveProEvent {
}
