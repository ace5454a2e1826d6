package com.elrerex.likphoto.facebook;

public class GraphApiBase {

    static {
        // Loads nothing; the result is discarded.
        GraphApiBase.class.getSimpleName();
    }

}
