/*
 * Describes each supported payment card type as one enum constant holding Android drawable and
 * string resource ids, a name, number prefixes, accepted lengths, a security code length and block
 * values, all copied from a CardTypeBuilder in the constructor. When given no accepted set,
 * CardTypeUtil.detectCard walks the constants in declaration order and returns the first whose
 * prefix fits, so the order here decides overlaps; cardNumberComplete then checks the typed length
 * against completeLengths. The only mutable state is the longVisa flag, which
 * CardTypeUtil.setLongVisa writes on VISA and VISA_LONG together and which, living on enum
 * singletons, is shared by every caller in the process.
 */
package de.evlabex.paymentsdk.helpers.card;

import de.evlabex.paymentsdk.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Supported payment card types with their icons, prefixes and length rules.
 */
public enum CardType implements Serializable {

    /**
     * Has no prefixes, so detectCard never matches it by prefix and only returns it when nothing
     * fits; its completeLengths and blocks stay null and its lengths 0, which is why
     * cardNumberComplete tests for UNKNOWN before reading completeLengths.
     */
    UNKNOWN(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_ic_unknown_card)
            .setAnimatedIconId(R.drawable.paymentsdk_unknown_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_hint)
            .setName("unknown")
    ),

    /**
     * Also has no prefixes; detectCard returns it while the typed digits are a strict beginning of
     * a longer prefix. For "22", MASTERCARD's "2221" starts with "22", so INCOMPLETE comes back
     * before MIR is tried; "220" then fails every MASTERCARD prefix and matches MIR's "220".
     */
    INCOMPLETE(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_ic_unknown_card)
            .setAnimatedIconId(R.drawable.paymentsdk_unknown_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_hint)
            .setName("incomplete")
            .setMinLength(1)
            .setMaxLength(16)
            .setSecurityCodeLength(4)
            .setBlocks(new int[]{4, 8, 12, 16})
    ),

    /**
     * Shares the prefix "4" with VISA, and either constant's match is handed to selectVisaVariant;
     * in a full walk of values() this one is met first.
     */
    VISA_LONG(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_visa)
            .setAnimatedIconId(R.drawable.paymentsdk_visa_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cvv2_hint)
            .setName("visa")
            .setPrefixes(Arrays.asList("4"))
            .setCompleteLengths(new int[]{13, 16, 17, 18, 19})
            .setMinLength(13)
            .setMaxLength(19)
            .setSecurityCodeLength(3)
            .setBlocks(new int[]{4, 8, 12, 16, 19})
    ),

    /**
     * selectVisaVariant returns this constant unless the number is longer than its maxLength of 16
     * or the longVisa flag is set. Example: 17 digits starting with "4" exceed 16, so VISA_LONG is
     * returned and the flag is set on both constants.
     */
    VISA(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_visa)
            .setAnimatedIconId(R.drawable.paymentsdk_visa_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cvv2_hint)
            .setName("visa")
            .setPrefixes(Arrays.asList("4"))
            .setCompleteLengths(new int[]{13, 16})
            .setMinLength(13)
            .setMaxLength(16)
            .setSecurityCodeLength(3)
            .setBlocks(new int[]{4, 8, 12, 16})
    ),

    MASTERCARD(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_mastercard)
            .setAnimatedIconId(R.drawable.paymentsdk_mastercard_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cvc2_hint)
            .setName("mastercard")
            .setPrefixes(Arrays.asList("2221", "2222", "2223", "2224", "2225", "2226", "2227", "2228", "2229", "223", "224", "225", "226", "227", "228", "229", "23", "24", "25", "26", "270", "271", "2720", "51", "52", "53", "54", "55"))
            .setCompleteLengths(new int[]{16})
            .setMinLength(16)
            .setMaxLength(16)
            .setSecurityCodeLength(3)
            .setBlocks(new int[]{4, 8, 12, 16})
    ),

    JCB(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_jcb)
            .setAnimatedIconId(R.drawable.paymentsdk_jcb_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cav2_hint)
            .setName("jcb")
            .setPrefixes(Arrays.asList("3528", "3529", "353", "354", "355", "356", "357", "358"))
            .setCompleteLengths(new int[]{16, 17, 18, 19})
            .setMinLength(16)
            .setMaxLength(19)
            .setSecurityCodeLength(3)
            .setBlocks(new int[]{4, 8, 12, 16, 19})
    ),

    /**
     * Its blocks end at 15, the single complete length, instead of the four-digit steps most other
     * types use.
     */
    AMEX(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_amex)
            .setAnimatedIconId(R.drawable.paymentsdk_amex_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cid_hint)
            .setName("amex")
            .setPrefixes(Arrays.asList("34", "37"))
            .setCompleteLengths(new int[]{15})
            .setMinLength(15)
            .setMaxLength(15)
            .setSecurityCodeLength(4)
            .setBlocks(new int[]{4, 10, 15})
    ),

    DINERS(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_diners)
            .setAnimatedIconId(R.drawable.paymentsdk_diners_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cvv2_hint)
            .setName("diners")
            .setPrefixes(Arrays.asList("300", "301", "302", "303", "304", "305", "3095", "36", "38", "39"))
            .setCompleteLengths(new int[]{14})
            .setMinLength(14)
            .setMaxLength(14)
            .setSecurityCodeLength(3)
            .setBlocks(new int[]{4, 10, 14})
    ),

    DISCOVER(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_discover)
            .setAnimatedIconId(R.drawable.paymentsdk_discover_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cvd_hint)
            .setName("discover")
            .setPrefixes(Arrays.asList("6011", "644", "645", "646", "647", "648", "649", "65"))
            .setCompleteLengths(new int[]{16})
            .setMinLength(16)
            .setMaxLength(16)
            .setSecurityCodeLength(3)
            .setBlocks(new int[]{4, 8, 12, 16})
    ),

    /**
     * Lists "9050" and "9052" to "9059" but not "9051", so a full "9051" number fails every CUP
     * prefix and is matched by ARCA, declared later; a shorter input such as "905" still returns
     * INCOMPLETE through "9050".
     */
    CUP(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_cup)
            .setAnimatedIconId(R.drawable.paymentsdk_cup_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cvn2_hint)
            .setName("cup")
            .setPrefixes(Arrays.asList("602", "603", "62", "638", "685", "69", "900", "901", "902", "903", "904", "9050", "9052", "9053", "9054", "9055", "9056", "9057", "9058", "9059", "906", "907", "908", "909", "91", "94", "955", "966", "968", "984", "990", "998"))
            .setCompleteLengths(new int[]{16, 17, 18, 19})
            .setMinLength(16)
            .setMaxLength(19)
            .setSecurityCodeLength(3)
            .setBlocks(new int[]{4, 8, 12, 16, 19})
    ),

    UATP(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_uatp)
            .setAnimatedIconId(R.drawable.paymentsdk_uatp_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cvv2_hint)
            .setName("uatp")
            .setPrefixes(Arrays.asList("1"))
            .setCompleteLengths(new int[]{15})
            .setMinLength(15)
            .setMaxLength(15)
            .setSecurityCodeLength(3)
            .setBlocks(new int[]{4, 8, 12})
    ),

    MAESTRO(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_maestro)
            .setAnimatedIconId(R.drawable.paymentsdk_maestro_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cvc2_hint)
            .setName("maestro")
            .setPrefixes(Arrays.asList("5018", "5020", "5033", "5038", "5612", "5868", "5893", "6304", "633311", "6390", "6722", "6725", "6726", "6729", "6759", "6761", "6762", "6763", "6764", "6765", "6766", "6799"))
            .setCompleteLengths(new int[]{12, 13, 14, 15, 16, 17, 18, 19})
            .setMinLength(12)
            .setMaxLength(19)
            .setSecurityCodeLength(3)
            .setBlocks(new int[]{4, 8, 12, 16, 19})
    ),

    MIR(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_mir)
            .setAnimatedIconId(R.drawable.paymentsdk_mir_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cvv2_hint)
            .setName("mir")
            .setPrefixes(Arrays.asList("220"))
            .setCompleteLengths(new int[]{16})
            .setMinLength(16)
            .setMaxLength(16)
            .setSecurityCodeLength(3)
            .setBlocks(new int[]{4, 8, 12, 16})
    ),

    /**
     * The only constant that sets its security code length to 0.
     */
    UZCARD(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_uzscard)
            .setAnimatedIconId(R.drawable.paymentsdk_uzcard_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cvv2_hint)
            .setName("uzcard")
            .setPrefixes(Arrays.asList("8600"))
            .setCompleteLengths(new int[]{16})
            .setMinLength(16)
            .setMaxLength(16)
            .setSecurityCodeLength(0)
            .setBlocks(new int[]{4, 8, 12, 16})
    ),

    ARCA(new CardTypeBuilder()
            .setIconId(R.drawable.paymentsdk_ic_arca_card)
            .setAnimatedIconId(R.drawable.paymentsdk_arca_logo)
            .setSecurityCodeHintId(R.string.paymentsdk_card_security_code_cvv2_hint)
            .setName("arca")
            .setPrefixes(Arrays.asList("9051"))
            .setCompleteLengths(new int[]{16})
            .setMinLength(16)
            .setMaxLength(16)
            .setSecurityCodeLength(3)
            .setBlocks(new int[]{4, 8, 12, 16})
    );

    private int iconId;
    private int animatedIconId;
    private int securityCodeHint;
    private String name;
    /**
     * Null for UNKNOWN and INCOMPLETE, which detectCard checks before iterating; elsewhere a
     * fixed-size list from Arrays.asList.
     */
    private List<String> prefixes;
    /**
     * Lengths at which cardNumberComplete reports a number finished; in each constant that sets
     * them they lie between minLength and maxLength.
     */
    private int[] completeLengths;
    private int minLength;
    private int maxLength;
    private int securityCodeLength;
    private int[] blocks;

    /**
     * Not set by the constructor, so it starts false; CardTypeUtil.setLongVisa writes it on VISA
     * and VISA_LONG together, and selectVisaVariant reads it to keep choosing VISA_LONG.
     */
    private boolean longVisa;

    //Constructor
    CardType(final CardTypeBuilder builder) {
        // Stores the builder's references as they are, so the arrays and list given to the builder
        // become this constant's own state; the getters hand out the same objects, and writing
        // into them would change the type for every caller.
        iconId = builder.getIconId();
        animatedIconId = builder.getAnimatedIconId();
        securityCodeHint = builder.getSecurityCodeHintId();
        name = builder.getName();
        prefixes = builder.getPrefixes();
        completeLengths = builder.getCompleteLengths();
        minLength = builder.getMinLength();
        maxLength = builder.getMaxLength();
        securityCodeLength = builder.getSecurityCodeLength();
        blocks = builder.getBlocks();
    }

    protected void setLongVisa(final boolean longVisa) {
        this.longVisa = longVisa;
    }

    protected boolean isLongVisa() {
        return longVisa;
    }

    protected List<String> getPrefixes() {
        return prefixes;
    }

    protected int[] getCompleteLengths() {
        return completeLengths;
    }

    /**
     * Get the blocks for a card type.
     *
     * @return The blocks.
     */
    public int[] getBlocks() {
        // Returns the stored array itself, null for UNKNOWN; values ascend in each constant.
        return blocks;
    }

    /**
     * Get the animated payment card icon for a card type.
     *
     * @return The icon identifier.
     */
    public int getIconForAnimatedCardId() {
        return animatedIconId;
    }

    /**
     * Get the payment card icon for a card type.
     *
     * @return The icon identifier.
     */
    public int getIconId() {
        return iconId;
    }

    /**
     * Get the maximum length for a card type.
     *
     * @return The maximum length.
     */
    public int getMaxLength() {
        // selectVisaVariant compares the typed length against VISA's value, 16, to pick the long
        // variant; UNKNOWN leaves it 0.
        return maxLength;
    }

    /**
     * Get the minimum length for a card type.
     *
     * @return The minimum length.
     */
    public int getMinLength() {
        return minLength;
    }

    /**
     * Get the name for a card type.
     *
     * @return The name.
     */
    public String getName() {
        // Not unique: VISA and VISA_LONG are both "visa", so CardTypeUtil.getCardType maps that
        // name to VISA_LONG, the first in declaration order.
        return name;
    }

    /**
     * Get the security code hint for a card type.
     *
     * @return The security code hint.
     */
    public int getSecurityCodeHintId() {
        // An Android string resource id; UNKNOWN and INCOMPLETE carry the generic hint, while card
        // types carry their own.
        return securityCodeHint;
    }

    /**
     * Get the security code length for a card type.
     *
     * @return The security code length.
     */
    public int getSecurityCodeLength() {
        // 0 for UZCARD, which sets it so, and for UNKNOWN, which never sets it.
        return securityCodeLength;
    }

}
