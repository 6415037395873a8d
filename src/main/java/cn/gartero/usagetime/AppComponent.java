/*
 * Declares the injector that fills UsageTimeApi's dependencies from AppModule; DaggerAppComponent
 * implements it.
 */
package cn.gartero.usagetime;

import cn.gartero.bridge.AppModule;
import cn.gartero.usagetime.api.UsageTimeApi;

import dagger.Component;

@Component(modules = {AppModule.class})
public interface AppComponent {

    void inject(UsageTimeApi api);
}
