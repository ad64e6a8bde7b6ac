// Stand-in for ActiveAndroid's Application: an android.app.Application that sets up the model database.
package com.activeandroid.app;

import com.activeandroid.Cache;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Cache.initialize(this);
    }
}
