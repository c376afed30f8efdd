/*
 * Lists the API environments; getValue gives each one's short string, such as "test" for TEST or
 * "testcee" for TEST_CEE.
 */
package de.evlabex.paymentsdk;

public enum EvlabexEnvironment {
    PROD("prod"),
    TEST("test"),
    CEE("cee"),
    TEST_CEE("testcee"),
    PROD_TORONTO("prodto"),
    TEST_TORONTO("testto"),
    PROD_SINGAPORE("prodsing"),
    TEST_SINGAPORE("testsing");

    private String value;

    EvlabexEnvironment(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
