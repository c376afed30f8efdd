package de.evlabex.paymentsdk.helpers.card;

import java.io.Serializable;
import java.util.List;

/**
 * Mutable holder used once per CardType constant. Anything not set keeps its default, 0 or null.
 * UNKNOWN and INCOMPLETE rely on that for prefixes and complete lengths, which CardTypeUtil checks
 * before use. Setters return this so the constants can chain them.
 */
class CardTypeBuilder implements Serializable {

    private int iconId;
    private int animatedIconId;
    private int securityCodeHint;
    private String name;
    private List<String> prefixes;
    private int[] completeLengths;
    private int minLength;
    private int maxLength;
    private int securityCodeLength;
    private int[] blocks;

    /**
     * Get the payment card icon for a card type.
     *
     * @return The icon identifier.
     */
    int getIconId() {
        return this.iconId;
    }

    CardTypeBuilder setIconId(final int iconId) {
        this.iconId = iconId;
        return this;
    }

    /**
     * CardTypeUtil.getCardType matches this name exactly, and the first constant with a given name
     * wins.
     */
    CardTypeBuilder setName(final String name) {
        this.name = name;
        return this;
    }

    /**
     * Lists and arrays are kept by reference and later handed out by CardType, so the constant and
     * every caller share one instance.
     */
    CardTypeBuilder setPrefixes(final List<String> prefixes) {
        this.prefixes = prefixes;
        return this;
    }

    CardTypeBuilder setCompleteLengths(final int[] completeLengths) {
        this.completeLengths = completeLengths;
        return this;
    }

    /**
     * Get the animated payment card icon for a card type.
     *
     * @return The icon identifier.
     */
    int getAnimatedIconId() {
        return this.animatedIconId;
    }

    /**
     * Set the security code hint for a card type.
     *
     * @return This builder.
     */
    CardTypeBuilder setSecurityCodeHintId(final int securityCodeHint) {
        this.securityCodeHint = securityCodeHint;
        return this;
    }

    /**
     * Set the blocks for a card type.
     *
     * @return This builder.
     */
    CardTypeBuilder setBlocks(final int[] blocks) {
        this.blocks = blocks;
        return this;
    }

    int getSecurityCodeHintId() {
        return this.securityCodeHint;
    }

    CardTypeBuilder setAnimatedIconId(int animatedIconId) {
        this.animatedIconId = animatedIconId;
        return this;
    }

    /**
     * Get the name for a card type.
     *
     * @return The name.
     */
    String getName() {
        return this.name;
    }

    CardTypeBuilder setMinLength(int minLength) {
        this.minLength = minLength;
        return this;
    }

    /**
     * Get the prefixes for a card type.
     *
     * @return The prefixes.
     */
    List<String> getPrefixes() {
        return this.prefixes;
    }

    CardTypeBuilder setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /**
     * Get the complete lengths for a card type.
     *
     * @return The complete lengths.
     */
    int[] getCompleteLengths() {
        return this.completeLengths;
    }

    /**
     * Any int is accepted; UZCARD passes 0.
     */
    CardTypeBuilder setSecurityCodeLength(int securityCodeLength) {
        this.securityCodeLength = securityCodeLength;
        return this;
    }

    /**
     * Get the minimum length for a card type.
     *
     * @return The minimum length.
     */
    int getMinLength() {
        return this.minLength;
    }

    /**
     * Get the maximum length for a card type.
     *
     * @return The maximum length.
     */
    int getMaxLength() {
        return this.maxLength;
    }

    /**
     * Get the security code length for a card type.
     *
     * @return The security code length.
     */
    int getSecurityCodeLength() {
        return this.securityCodeLength;
    }

    /**
     * Get the blocks for a card type.
     *
     * @return The blocks.
     */
    int[] getBlocks() {
        return this.blocks;
    }

}
