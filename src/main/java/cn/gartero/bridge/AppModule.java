/*
 * Supplies NetUtils to the injector and builds a new instance on every call.
 */
package cn.gartero.bridge;

import cn.gartero.wxhlib.net.NetUtils;

import dagger.Provides;

@dagger.Module
public class AppModule {
    @Provides
    NetUtils provideNetUtils(){
        return new NetUtils();
    }
}
