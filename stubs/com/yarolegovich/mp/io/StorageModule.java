// Stand-in for StorageModule (com.yarolegovich.mp.io), which no registry serves: where a preference screen reads and writes its values.
package com.yarolegovich.mp.io;

import java.util.Set;

public interface StorageModule {

    void saveBoolean(String key, boolean value);

    void saveString(String key, String value);

    void saveInt(String key, int value);

    void saveStringSet(String key, Set<String> value);

    boolean getBoolean(String key, boolean defaultValue);

    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    Set<String> getStringSet(String key, Set<String> defaultValue);
}
