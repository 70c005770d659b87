package com.renrevik.geneva.util.interfaces;

// classes that become Singletons should extend this

public interface Singleton {
}
