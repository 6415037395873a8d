/*
 * Wraps AppModule.provideNetUtils as a Factory: get, provideInstance and proxyProvideNetUtils all
 * end in the module call. A null result throws NullPointerException with the given message. The
 * module builds a new object on each call, so every get returns a fresh NetUtils.
 */
package cn.gartero.bridge;

import cn.gartero.wxhlib.net.NetUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideNetUtilsFactory implements Factory<NetUtils> {
  private final AppModule module;

  public AppModule_ProvideNetUtilsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public NetUtils get() {
    return provideInstance(module);
  }

  public static NetUtils provideInstance(AppModule module) {
    return proxyProvideNetUtils(module);
  }

  public static AppModule_ProvideNetUtilsFactory create(AppModule module) {
    return new AppModule_ProvideNetUtilsFactory(module);
  }

  public static NetUtils proxyProvideNetUtils(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideNetUtils(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
