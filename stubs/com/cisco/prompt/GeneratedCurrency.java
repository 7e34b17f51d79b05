/* Stand-in for the host engine's class com.cisco.prompt.GeneratedCurrency, written from the project's calls. */
package com.cisco.prompt;

import com.cisco.util.Currency;

public class GeneratedCurrency extends Prompt {
    protected final String amount;
    protected final boolean option;
    protected final Currency currency;

    public GeneratedCurrency(String amount, boolean option, Currency currency) {
        this.amount = amount;
        this.option = option;
        this.currency = currency;
    }
}
