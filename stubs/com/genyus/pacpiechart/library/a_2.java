// Stand-in for one slice of the Pacpie chart library (com.genyus.pacpiechart, not served). The app
// names the slice class by its obfuscated name a_2: a = the slice's value, b = its colour.
package com.genyus.pacpiechart.library;

public class a_2 {
    public float a;
    public int b;
}
