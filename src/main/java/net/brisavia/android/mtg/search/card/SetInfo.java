/*
 * Holds one printing's set data for a card: display names for several sources, the set code,
 * rarity, multiverse id, collector number and an external id. Instances come from the full
 * constructor or from a sets table row via fromCursor, which fromShortName reaches by set code;
 * those rows get rarity "C", a null multiverse id and an empty number. The resolved set code
 * drives both the symbol image URL and its cache file name, so the two always agree. Objects sort
 * by display name and are Serializable.
 */
package net.brisavia.android.mtg.search.card;

import android.content.ContentResolver;
import android.database.Cursor;

import java.io.Serializable;

import net.brisavia.android.mtg.sql.MtgContentProvider;

public class SetInfo implements Comparable<SetInfo>, Serializable {
    private static final long serialVersionUID = 1L;
    
    private String mImageDir;
    private String mTcgPlayerName;
    private String mCardSharkName;
    private String mGathererName;
    private String mShortName;
    private String mRarity;
    private String mMultiverseId;
    private String mNumber;
    private String mScryfallId;
    
    // Set code used for the symbol image and file name; PGP1 maps to M19.
    private String resolvedShortName;

    public SetInfo(
            final String imageDir,
            final String tcgPlayerName,
            final String cardSharkName,
            final String gathererName,
            final String shortName,
            final String rarity,
            final String multiverseId,
            final String number,
            final String scryfallId) {
        mImageDir = imageDir;
        mTcgPlayerName = tcgPlayerName;
        mCardSharkName = cardSharkName;
        mGathererName = gathererName;
        mShortName = shortName;
        mRarity = rarity;
        mMultiverseId = multiverseId;
        mNumber = number;
        mScryfallId = scryfallId;
        
        // The code is resolved once here, so getImageUrl and getFileName never repeat the check;
        // any other code passes through unchanged.
        if (shortName.equals("PGP1")) {
            resolvedShortName = "M19";
        } else {
            resolvedShortName = shortName;
        }
    }
    
    /**
     * Returns set name as displayed in Gatherer
     */
    public String getName() {
        return mGathererName;
    }
    
    public String getTcgPlayerName() {
        return mTcgPlayerName;
    }
    
    public String getCardSharkName() {
        return mCardSharkName;
    }
    
    public String getImageDir() {
        return mImageDir;
    }

    @Override
    public String toString() {
        // Used as list text, e.g. name "Alpha" with rarity "R" gives "Alpha (R)".
        return mGathererName + " (" + mRarity + ")";
    }

    @Override
    public int compareTo(final SetInfo another) {
        // Orders only by display name, case-sensitive as String.compareTo is, so two printings
        // from the same set compare as equal.
        return mGathererName.compareTo(another.mGathererName);
    }

    public String getRarity() {
        return mRarity;
    }

    public String getShortName() {
        return mShortName;
    }

    public String getMultiverseId() {
        return mMultiverseId;
    }

    public static SetInfo fromShortName(final ContentResolver resolver, final String shortName) {
        // A null code is sent as an empty string, so the selection argument array never holds
        // null.
        String escapedShortName = shortName;
        if (escapedShortName == null) {
            escapedShortName = "";
        }
        final Cursor cursor =
                resolver.query(
                        MtgContentProvider.Sets.getContentUri(),
                        null, 
                        "shortName = ?", 
                        new String[] { escapedShortName }, 
                        null);
        // Only the first matching row is used, and with no match the result is null. The cursor
        // can be closed right away because the built SetInfo holds only strings read from it.
        final SetInfo info = cursor.moveToFirst() ? SetInfo.fromCursor(cursor) : null;
        cursor.close();
        return info;
    }

    public static SetInfo fromCursor(final Cursor cursor) {
        final String imageDir = cursor.getString(cursor.getColumnIndex("imageDir"));
        final String tcgPlayerName = cursor.getString(cursor.getColumnIndex("tcg_player_id"));
        final String cardSharkName = cursor.getString(cursor.getColumnIndex("cardSharkName"));
        final String gathererName = cursor.getString(cursor.getColumnIndex("set_name"));
        final String shortName = cursor.getString(cursor.getColumnIndex("shortName"));
        // A sets row carries no per-card data, so rarity defaults to "C", the multiverse id and
        // external id to null, and the number to empty.
        return new SetInfo(imageDir, tcgPlayerName, cardSharkName, gathererName, shortName, "C", null, "", null);
    }
    
    public String getImageUrl() {
        // Built from the resolved code and the rarity, e.g. code PGP1 with rarity C requests
        // set=M19&size=small&rarity=C.
        return "http://gatherer.wizards.com/Handlers/Image.ashx?type=symbol"
                + "&set=" + resolvedShortName
                + "&size=small"
                + "&rarity=" + getRarity();
    }
    
    public String getFileName() {
        // Uses the same inputs as getImageUrl, so that example is cached as M19_C.png.
        return resolvedShortName + "_" + getRarity() + ".png";
    }

    public String getNumber() {
        return mNumber;
    }
    
    public String getScryfallId() {
        return mScryfallId;
    }
}
