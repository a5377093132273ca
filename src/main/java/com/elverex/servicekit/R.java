package com.elverex.servicekit;

public final class R {
    private R() {}
}
