/*
 * Describes one card by tag, display name and an open flag. Equality and hashing use only the tag,
 * so cards with the same tag but different names or open states count as the same card in lists
 * and hash sets.
 */
package cn.gartero.usagetime.model;

import javax.annotation.Nullable;

public class CardModel {
    /**
     * 卡片标签
     */
    private String cardTag;

    /**
     * 卡片名称
     */
    private String cardName;

    /**
     * 是否开启卡片
     */
    private boolean cardOpen;

    public CardModel() {
    }

    /**
     * Sets all three fields; the no-arg constructor leaves the strings null and cardOpen false.
     */
    public CardModel(String cardTag, String cardName, boolean cardOpen) {
        this.cardTag = cardTag;
        this.cardName = cardName;
        this.cardOpen = cardOpen;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // instanceof is false for null, so equals(null) returns false before any cast.
        if (!(obj instanceof CardModel)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        CardModel cardModel = (CardModel) obj;
        // The other card's tag must not be null, or this call throws NullPointerException;
        // cardName and cardOpen are ignored.
        return cardModel.getCardTag().equals(this.cardTag);
    }

    @Override
    public int hashCode() {
        // Uses the same tag as equals, so equal cards hash alike; a null tag hashes to 0.
        return cardTag == null ? 0 : cardTag.hashCode();
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardTag() {
        return cardTag;
    }

    public boolean isCardOpen() {
        return cardOpen;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardOpen(boolean cardOpen) {
        this.cardOpen = cardOpen;
    }

    public void setCardTag(String cardTag) {
        this.cardTag = cardTag;
    }
}
