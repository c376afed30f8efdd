/*
 * Describes a device by type and operating system as optional children of a device XML element;
 * with no constructor taking arguments, callers set both values through the setters after default
 * construction.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "device")
public class Device {
    @Element(name = "type",required = false)
    private String type;
    @Element(name = "operating-system",required = false)
    private String operatingSystem;

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getType() {
        return type;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public void setType(String type) {
        this.type = type;
    }
}
