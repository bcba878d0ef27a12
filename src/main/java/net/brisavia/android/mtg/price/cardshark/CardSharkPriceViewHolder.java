/*
 * Shows a CardShark price in two text views found by id under the given parent view: normal and
 * foil. A zero amount shows an "unknown" string and other amounts go through a format resource.
 * Loading text can be shown in both views while a price is fetched, and a click opens the given
 * link in the browser through the fragment.
 */
package net.brisavia.android.mtg.price.cardshark;

import android.view.View;
import android.widget.TextView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.price.Price;
import net.brisavia.android.mtg.price.PriceView;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class CardSharkPriceViewHolder implements PriceView.PriceViewHolder {
  private TextView mPrice;
  private TextView mFoilPrice;

  public CardSharkPriceViewHolder(View parentView) {
    mPrice = parentView.findViewById(R.id.price_normal);
    mFoilPrice = parentView.findViewById(R.id.price_foil);
  }

  @Override
  public void setPriceViews(Price price) {
    // A Price of any other type leaves both views unchanged.
    if(price instanceof CardSharkPrice) {
      CardSharkPrice cardSharkPrice = (CardSharkPrice) price;
      // Zero is read as "no price", so a real zero price also displays as unknown.
      if (cardSharkPrice.price == 0) {
        mPrice.setText(R.string.price_normal_unknown);
      } else {
        mPrice.setText(String.format(mPrice.getContext().getString(
            R.string.price_normal_format), cardSharkPrice.price));
      }
      if (cardSharkPrice.foilprice == 0) {
        mFoilPrice.setText(R.string.price_foil_unknown);
      } else {
        mFoilPrice.setText(String.format(mFoilPrice.getContext().getString(R.string.price_foil_format),
            cardSharkPrice.foilprice));
      }
    }
  }

  @Override
  public void displayLoadingPrices() {
      mPrice.setText(R.string.loading_price);
      mFoilPrice.setText(R.string.loading_price);
  }

  @Override
  public void reactToClick(MtgBaseFragment fragment, String url) {
    fragment.openInBrowser(url);
  }
}
