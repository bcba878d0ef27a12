/*
 * Fills a PriceApi's client field with the OkHttpClient instance held by the given Toothpick
 * scope.
 */
package net.brisavia.android.mtg.price;

import okhttp3.OkHttpClient;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class PriceApi$$MemberInjector implements MemberInjector<PriceApi> {
  @Override
  public void inject(PriceApi target, Scope scope) {
    target.client = scope.getInstance(OkHttpClient.class);
  }
}
