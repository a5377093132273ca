package com.elverex.ringkit;

public final class R {
    private R() {}
}
