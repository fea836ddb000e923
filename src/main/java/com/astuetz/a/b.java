package com.astuetz.a;

public final class b {

    public static final int background_tab;
    
    static {
        // Assigned in a static block rather than inline, so the value is not a compile-time
        // constant copied into callers.
        background_tab = 0x7f020013;
    }
}
