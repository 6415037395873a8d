/*
 * Implements AppComponent. Builder holds an optional AppModule, and build falls back to a new
 * AppModule when none was given. inject sets the netUtils field that UsageTimeApi inherits from
 * AppApi by calling the module directly. Each inject call asks the module again, so every injected
 * instance gets its own NetUtils.
 */
package cn.gartero.usagetime;

import cn.gartero.bridge.AppApi_MembersInjector;
import cn.gartero.bridge.AppModule;
import cn.gartero.bridge.AppModule_ProvideNetUtilsFactory;
import cn.gartero.usagetime.api.UsageTimeApi;

import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {
  private AppModule appModule;

  private DaggerAppComponent(Builder builder) {
    this.appModule = builder.appModule;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static AppComponent create() {
    return new Builder().build();
  }

  @Override
  public void inject(UsageTimeApi api) {
    injectUsageTimeApi(api);
  }

  private UsageTimeApi injectUsageTimeApi(UsageTimeApi instance) {
    AppApi_MembersInjector.injectNetUtils(
        instance, AppModule_ProvideNetUtilsFactory.proxyProvideNetUtils(appModule));
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null argument throws NullPointerException here rather than later in build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
