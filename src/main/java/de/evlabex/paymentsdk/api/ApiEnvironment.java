/*
 * Lists the named API host environments. Each constant pairs a host name with a flag that marks it
 * as internal. getHost gives the host to classes in this package, and isInternal exposes the flag
 * to any caller.
 */
package de.evlabex.paymentsdk.api;

/**
 * API host environments
 */

public enum ApiEnvironment {

    MOCK("mock", true),
    INT03("int03.internal.example", true),
    INT04("int04.internal.example", true),
    INT05("int05.internal.example", true),
    INT06("int06.internal.example", true),
    INT07("int07.internal.example", true),
    STACK03("stack3.internal.example", true),
    QA("api-qa.internal.example", true),

    PROD("api.payments.example", false),
    TEST("api-test.payments.example", false),
    CEE("api-cee.payments.example", false),
    TESTCEE("api-cee-test.payments.example", false),
    DEVTO("dev.engine.example", false),
    PRODTO("engine.gateway.example", false),
    TESTTO("sandbox-engine.engine.example", false),
    DEVTO118("dev118.engine.example", false),

    PRODSING("api.payments-sg.example", false),
    TESTSING("test.payments-sg.example", false),
    /**
     * Of the four constants in this group, only QASING is marked internal.
     */
    QASING("qa.payments-sg.example", true),
    DEVSING("dev.payments-sg.example", false),


    CIMB_SG_EE_PROD("secure.payments-sg.example",false),
    CIMB_SG_EE_UAT("secure-test.payments-sg.example",false);

    /**
     * Host name as given to the constant, for example "mock" for MOCK.
     */
    private String host;
    private boolean internal;

    ApiEnvironment(String host, boolean internal) {
        this.host = host;
        this.internal = internal;
    }

    /**
     * Protected, so only this package and subclasses can read the host.
     */
    protected String getHost(){
        return host;
    }

    public boolean isInternal() {
        return internal;
    }
}
