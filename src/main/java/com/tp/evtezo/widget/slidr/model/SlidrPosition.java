/*
 * Lists the four screen edges: left, right, top and bottom.
 */
package com.tp.evtezo.widget.slidr.model;

public enum SlidrPosition {LEFT, RIGHT, TOP, BOTTOM}
