// Stand-in for one slice of the Pacpie chart library (com.genyus.pacpiechart, not served): the
// slice's value and its colour.
package com.genyus.pacpiechart.library;

public class PieSlice {
    public float value;
    public int color;
}
