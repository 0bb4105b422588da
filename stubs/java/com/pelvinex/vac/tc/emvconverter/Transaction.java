// Stand-in for the VAC thin client's transaction record; only the fields ContactlessKernel uses.
package com.pelvinex.vac.tc.emvconverter;

import java.util.HashMap;

public class Transaction {
    public String amount;
    public String transactionType;
    public EmvReader emvReader;
    public String cvm;
    public HashMap<String, byte[]> resultTlv = new HashMap<String, byte[]>();
    public String finalStatus;
}
