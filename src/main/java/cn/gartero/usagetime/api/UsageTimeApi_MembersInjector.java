/*
 * Fills UsageTimeApi's netUtils field: each injectMembers call takes a fresh value from the
 * provider and stores it through AppApi_MembersInjector.injectNetUtils. UsageTimeApi's constructor
 * starts this through the application component.
 */
package cn.gartero.usagetime.api;

import cn.gartero.bridge.AppApi_MembersInjector;
import cn.gartero.wxhlib.net.NetUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UsageTimeApi_MembersInjector
    implements MembersInjector<UsageTimeApi> {
  private final Provider<NetUtils> netUtilsProvider;

  public UsageTimeApi_MembersInjector(Provider<NetUtils> netUtilsProvider) {
    this.netUtilsProvider = netUtilsProvider;
  }

  public static MembersInjector<UsageTimeApi> create(Provider<NetUtils> netUtilsProvider) {
    return new UsageTimeApi_MembersInjector(netUtilsProvider);
  }

  @Override
  public void injectMembers(UsageTimeApi instance) {
    AppApi_MembersInjector.injectNetUtils(instance, netUtilsProvider.get());
  }
}
