/*
 * Fills AppApi's netUtils field from a Provider: injectMembers fetches one NetUtils per call and
 * passes it to the static injectNetUtils, which callers that already hold a NetUtils can also call
 * directly.
 */
package cn.gartero.bridge;

import cn.gartero.wxhlib.net.NetUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppApi_MembersInjector implements MembersInjector<AppApi> {
  private final Provider<NetUtils> netUtilsProvider;

  public AppApi_MembersInjector(Provider<NetUtils> netUtilsProvider) {
    this.netUtilsProvider = netUtilsProvider;
  }

  public static MembersInjector<AppApi> create(Provider<NetUtils> netUtilsProvider) {
    return new AppApi_MembersInjector(netUtilsProvider);
  }

  @Override
  public void injectMembers(AppApi instance) {
    injectNetUtils(instance, netUtilsProvider.get());
  }

  public static void injectNetUtils(AppApi instance, NetUtils netUtils) {
    instance.netUtils = netUtils;
  }
}
