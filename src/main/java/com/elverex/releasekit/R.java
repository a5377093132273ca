package com.elverex.releasekit;

public final class R {
    private R() {}
}
