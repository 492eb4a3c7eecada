/*
 * Handle that lets callers lock or unlock the attached slide panel.
 */
package com.tp.evtezo.widget.slidr.model;

public interface SlidrInterface {
    void lock();

    void unlock();
}
