/*
 * Turns SDK payment models and the user's card or SEPA entries into the XML request models for
 * each payment method. Each public convert method first builds the method-specific request from
 * the downcast payment and an account holder. It then passes that request through mapCommonFields,
 * which adds shipping, notifications, IP, processing URL and order data and returns the same
 * object, so the caller's cast back to the subtype holds. The OTP conversion differs: it builds a
 * minimal card request by hand and skips the common fields. All methods are static and keep no
 * state between calls.
 */
package de.evlabex.paymentsdk.helpers.communication;

import de.evlabex.paymentsdk.EvlabexErrorCode;
import de.evlabex.paymentsdk.EvlabexException;
import de.evlabex.paymentsdk.api.models.CardBundle;
import de.evlabex.paymentsdk.api.models.SepaBundle;
import de.evlabex.paymentsdk.api.models.xml.AlipayPayment;
import de.evlabex.paymentsdk.api.models.xml.CardPayment;
import de.evlabex.paymentsdk.api.models.xml.OtpBundle;
import de.evlabex.paymentsdk.api.models.xml.PayPalPayment;
import de.evlabex.paymentsdk.api.models.xml.PbbaPayment;
import de.evlabex.paymentsdk.api.models.xml.SepaPayment;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.xml.helpers.Address;
import de.evlabex.paymentsdk.api.models.xml.helpers.Card;
import de.evlabex.paymentsdk.api.models.xml.helpers.CustomField;
import de.evlabex.paymentsdk.api.models.xml.helpers.Device;
import de.evlabex.paymentsdk.api.models.xml.helpers.RequestedAmount;
import de.evlabex.paymentsdk.api.models.xml.helpers.Shipping;
import de.evlabex.paymentsdk.models.CustomerData;
import de.evlabex.paymentsdk.models.Notification;
import de.evlabex.paymentsdk.models.Order;
import de.evlabex.paymentsdk.models.OrderItem;
import de.evlabex.paymentsdk.models.EvlabexAlipayPayment;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPBBAPayment;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EvlabexPaymentConverter {

    /**
     * Changes the given request in place and returns it, so each caller can cast the result back
     * to the concrete type it passed in. Each block runs only when its source is non-null. A null
     * source list leaves the target list unset rather than empty.
     */
    private static SimplePayment mapCommonFields(SimplePayment simplePayment, EvlabexPayment evlabexPayment) {
        CustomerData shipping = evlabexPayment.getShippingAddress();

        if (shipping != null) {
            Address address = toXmlAddress(shipping.getAddress());
            simplePayment.setShipping(new Shipping(
                    shipping.getFirstName(),
                    shipping.getLastName(),
                    shipping.getEmail(),
                    shipping.getPhone(),
                    shipping.getGender(), formatDate(shipping.getDateOfBirth()), address));
        }

        List<Notification> notifications = evlabexPayment.getNotifications();
        if (notifications != null) {
            ArrayList<de.evlabex.paymentsdk.api.models.xml.helpers.Notification> arrayNotification = new ArrayList<>();
            for (Notification notification : notifications) {
                String value = null;
                // A notification without a transaction state still gets an entry with a null state
                // value, so every URL is passed on.
                if (notification.getTransactionState() != null) {
                    value = notification.getTransactionState().getValue();
                }
                arrayNotification.add(new de.evlabex.paymentsdk.api.models.xml.helpers.Notification(value, notification.getUrl()));
            }
            simplePayment.setNotifications(arrayNotification);
        }

        simplePayment.setIpAddress(evlabexPayment.getIpAddress());
        simplePayment.setProcessingUrl(evlabexPayment.getProcessingURL());

        Order order = evlabexPayment.getOrder();
        if (order != null) {
            simplePayment.setOrderDetail(order.getDetail());
            simplePayment.setOrderNumber(order.getNumber());
            simplePayment.setDescriptor(order.getDescriptor());
            List<OrderItem> orderItems = evlabexPayment.getOrder().getOrderItems();
            if (orderItems != null) {
                ArrayList<de.evlabex.paymentsdk.api.models.xml.helpers.OrderItem> orderItemList = new ArrayList<>();
                for (OrderItem item : orderItems) {
                    de.evlabex.paymentsdk.api.models.xml.helpers.OrderItem orderItem =
                            new de.evlabex.paymentsdk.api.models.xml.helpers.OrderItem();
                    orderItem.setQuantity(item.getQuantity());
                    orderItem.setDescription(item.getDescription());
                    orderItem.setArticleNumber(item.getArticleNumber());
                    orderItem.setName(item.getName());
                    // These null checks leave absent tax and amount values unset instead of
                    // wrapping a null value in a RequestedAmount.
                    if (item.getTaxAmount() != null) {
                        // Item tax and item amount both take the payment's currency, so every item
                        // in one request shares it. For example, with EUR on the payment, an item
                        // amount becomes a RequestedAmount in EUR.
                        orderItem.setTaxAmount(new RequestedAmount(item.getTaxAmount(), evlabexPayment.getCurrency()));
                    }
                    if (item.getTaxRate() != null) {
                        orderItem.setTaxRate(item.getTaxRate());
                    }
                    if (item.getAmount() != null) {
                        orderItem.setAmount(new RequestedAmount(item.getAmount(), evlabexPayment.getCurrency()));
                    }
                    orderItemList.add(orderItem);
                }
                simplePayment.setOrderItems(orderItemList);
            }
        }
        return simplePayment;
    }

    /**
     * Builds the holder for card and SEPA requests from the customer data plus the names the user
     * typed. Without customer data, a holder exists only when a last name was typed, so a first
     * name with no last name gives null. With customer data, contact details, birth date and
     * address always come from it. The typed names are used only when a last name is present;
     * otherwise both names come from the customer data, even if a first name was typed.
     */
    private static AccountHolder buildAccountHolder(CustomerData holder, String firstName, String lastName) {
        AccountHolder accountHolder = null;
        if (holder == null) {
            if (lastName != null) {
                accountHolder = new AccountHolder(firstName, lastName);
            }
        } else {
            Address address = toXmlAddress(holder.getAddress());
            // Without a last name from the user, both names come from the customer data
            String finalFirstName = firstName;
            String finalLastName = lastName;
            if (lastName == null) {
                finalFirstName = holder.getFirstName();
                finalLastName = holder.getLastName();
            }
            String dob = formatDate(holder.getDateOfBirth());
            accountHolder = new AccountHolder(finalFirstName, finalLastName, holder.getEmail(), holder.getPhone(), holder
                    .getGender(), dob, address);
        }
        return accountHolder;
    }

    /**
     * Used by the Alipay, PayPal and PBBA conversions. The holder comes only from the payment's
     * own account holder data and is null when that data is absent.
     */
    private static AccountHolder buildPayerAccountHolder(EvlabexPayment evlabexPayment) {
        CustomerData holder = evlabexPayment.getAccountHolder();
        AccountHolder accountHolder = null;
        if (holder != null) {
            Address address = toXmlAddress(holder.getAddress());
            String dob = formatDate(holder.getDateOfBirth());
            accountHolder = new AccountHolder(evlabexPayment.getAccountHolder().getFirstName(), evlabexPayment.getAccountHolder().getLastName(), holder.getEmail(), holder.getPhone(), holder
                    .getGender(), dob, address);
        }
        return accountHolder;
    }

    /**
     * A null source gives a null address, which callers pass on unchanged into the holder or
     * shipping object.
     */
    private static Address toXmlAddress(de.evlabex.paymentsdk.models.Address addressSrc) {
        Address address = null;
        if (addressSrc != null) {
            address = new Address();
            address.setStreet1(addressSrc.getStreet1());
            address.setStreet2(addressSrc.getStreet2());
            address.setCity(addressSrc.getCity());
            address.setCountry(addressSrc.getCountry());
            address.setState(addressSrc.getState());
            address.setPostalCode(addressSrc.getPostalCode());
        }
        return address;

    }


    /**
     * Returns null when the bundle reports no content and both expiry parts are null or empty, so
     * a request with nothing to send carries no card. Any one of the three being present is enough
     * to build a card from all bundle fields, nulls included.
     */
    private static Card buildCard(CardBundle cardBundle, String cardExpireMonth, String cardExpireYear) {

        boolean hasContent = cardBundle.hasContent() ||
                (cardExpireMonth != null && cardExpireMonth.length() > 0) ||
                (cardExpireYear != null && cardExpireYear.length() > 0);
        if (!hasContent) {
            return null;
        }
        return new Card(cardBundle.getCardSecurityCode(),
                cardBundle.getCardNumber(), cardExpireMonth, cardExpireYear, cardBundle.getCardBrand());
    }


    /**
     * Creating a formatter on each call avoids sharing a SimpleDateFormat, which is not
     * thread-safe. Locale.ENGLISH keeps the output in ASCII digits, in zero-padded year-month-day
     * form, whatever the device locale. A null date gives null.
     */
    private static String formatDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String dob = null;
        if (date != null) {
            dob = simpleDateFormat.format(date);
        }
        return dob;
    }

    /**
     * The payment must be a EvlabexAlipayPayment, or the cast throws ClassCastException.
     */
    public static AlipayPayment convertToAlipayObject(EvlabexPayment evlabexPaymentAlipay) {

        // The subtype constructor receives the downcast payment and the payer holder first; the
        // common fields are added afterwards.
        return (AlipayPayment) EvlabexPaymentConverter.mapCommonFields(
                new AlipayPayment((EvlabexAlipayPayment) evlabexPaymentAlipay,
                        EvlabexPaymentConverter.buildPayerAccountHolder(evlabexPaymentAlipay)), evlabexPaymentAlipay);
    }

    /**
     * A null bundle raises EvlabexException with code -2. The payment must be a
     * EvlabexCardPayment.
     */
    public static CardPayment convertToCardObject(EvlabexPayment cardPaymentWithoutCardData, CardBundle userCardInfo) throws EvlabexException {
        if (userCardInfo == null) {
            throw new EvlabexException(EvlabexErrorCode.ERROR_CODE_INVALID_PAYMENT_DATA, "User's card information not provided!");
        }
        // An empty security code is set to null on the caller's own bundle, so it is left out
        // rather than sent blank. This also changes what buildCard and the CardPayment constructor
        // see.
        if (userCardInfo.getCardSecurityCode() != null && userCardInfo.getCardSecurityCode().length() == 0) {
            userCardInfo.setCardSecurityCode(null);
        }

        AccountHolder accountHolder = buildAccountHolder(
                cardPaymentWithoutCardData.getAccountHolder(), userCardInfo.getFirstName(),
                userCardInfo.getLastName());

        String cardExpireMonth = null;
        String cardExpireYear = null;
        // The card date is split on the slash into month, then year, as entered; for example
        // "09/27" gives month "09" and year "27". The date must contain a slash, since
        // dateSplit[1] is read.
        if (userCardInfo.getCardDate() != null && userCardInfo.getCardDate().length() > 0) {
            String[] dateSplit = userCardInfo.getCardDate().split("/");
            cardExpireMonth = dateSplit[0];
            cardExpireYear = dateSplit[1];
        }

        return (CardPayment) EvlabexPaymentConverter.mapCommonFields(new CardPayment((EvlabexCardPayment) cardPaymentWithoutCardData, accountHolder,
                        EvlabexPaymentConverter.buildCard(userCardInfo, cardExpireMonth, cardExpireYear)),
                cardPaymentWithoutCardData);
    }

    /**
     * Builds a follow-up card request that carries only the account, request id, type, amount and
     * the OTP code. It links to the earlier transaction through the parent id taken from otpData.
     * It does not go through mapCommonFields, so shipping, notifications and order data are not
     * sent. The code travels as the only custom field.
     */
    public static SimplePayment convertToOtpObject(EvlabexPayment cardPayment, OtpBundle otpData) {
        CardPayment otpPayment = new CardPayment();
        otpPayment.setMerchantAccountId(cardPayment.getMerchantAccountID());
        otpPayment.setRequestId(cardPayment.getRequestID());
        otpPayment.setTransactionType(cardPayment.getTransactionType().getValue());
        otpPayment.setRequestedAmount(new RequestedAmount(cardPayment.getAmount(), cardPayment.getCurrency()));
        otpPayment.setParentTransactionId(otpData.getTransactionId());

        CustomField otpCode = new CustomField("elastic-api.ee.otp_code", otpData.getCode());
        ArrayList<CustomField> customFields = new ArrayList<>();
        customFields.add(otpCode);

        otpPayment.setCustomFields(customFields);
        return otpPayment;
    }

    public static PayPalPayment convertToPayPalObject(EvlabexPayment evlabexPayment) {
        return (PayPalPayment) EvlabexPaymentConverter.mapCommonFields(
                new PayPalPayment((EvlabexPayPalPayment) evlabexPayment,
                        EvlabexPaymentConverter.buildPayerAccountHolder(evlabexPayment)), evlabexPayment);
    }

    public static PbbaPayment convertToPbbaObject(EvlabexPayment evlabexPayment) {
        // The cast needs a EvlabexPBBAPayment.
        EvlabexPBBAPayment evlabexPBBAPayment = (EvlabexPBBAPayment) evlabexPayment;

        // Custom fields and the device are set after mapCommonFields, and setCustomFields installs
        // this three-entry list as the request's custom fields.
        PbbaPayment pbbaPayment = (PbbaPayment) EvlabexPaymentConverter.mapCommonFields(
                new PbbaPayment(evlabexPBBAPayment,
                        EvlabexPaymentConverter.buildPayerAccountHolder(evlabexPayment)), evlabexPayment);

        ArrayList<CustomField> customFields = new ArrayList<>();

        customFields.add(new CustomField("zapp.in.TxType", evlabexPBBAPayment.getZappTransactionType()));
        customFields.add(new CustomField("zapp.in.DeliveryType", evlabexPBBAPayment.getDeliveryType()));
        customFields.add(new CustomField("zapp.in.MerchantRtnStrng", evlabexPBBAPayment.getRetVal()));

        pbbaPayment.setCustomFields(customFields);

        // Device type and operating system are fixed strings and do not depend on the real device.
        Device device = new Device();
        device.setType("tablet");
        device.setOperatingSystem("linux");
        pbbaPayment.setDevice(device);
        return pbbaPayment;
    }

    /**
     * userSepaInfo must not be null, and the payment must be a EvlabexSepaPayment.
     */
    public static SepaPayment convertToSepaObject(EvlabexPayment evlabexPayment, SepaBundle userSepaInfo) {
        // The whole userSepaInfo goes to the SepaPayment constructor, while its names feed only
        // the account holder.
        AccountHolder accountHolder = buildAccountHolder(evlabexPayment.getAccountHolder(), userSepaInfo.getFirstName(), userSepaInfo.getLastName());
        return (SepaPayment) EvlabexPaymentConverter.mapCommonFields(new SepaPayment(
                        (EvlabexSepaPayment) evlabexPayment, accountHolder, userSepaInfo),
                evlabexPayment);
    }

}
