/*
 * Fills a GetImageTask's client field with the OkHttpClient bound in the given Toothpick scope.
 */
package net.brisavia.android.mtg.search.tasks;

import okhttp3.OkHttpClient;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class GetImageTask$$MemberInjector implements MemberInjector<GetImageTask> {
  @Override public void inject(GetImageTask target, Scope scope) {
    target.client = scope.getInstance(OkHttpClient.class);
  }
}
