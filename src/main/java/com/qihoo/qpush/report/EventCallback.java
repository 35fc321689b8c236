package com.qihoo.qpush.report;

/** Handed in with an event; no caller gives one. */
public interface EventCallback {
}
