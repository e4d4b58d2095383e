/*
 * Stand-in for the EKL engine, the host program that loads this plug-in and that no registry
 * serves: it plays the engine's part in calling the action ActionJMSSendMessage, and no more.
 */
package com.lanvebex.EKLEngine;

import com.lanvebex.EKLEngine.common.lib.message.KweSendStatus;
import com.lanvebex.EKLEngine.common.lib.message.KweTextMessage;
import com.lanvebex.jms.resource.ekl.EKLJMSFunctionsImplementation;
import com.lanvebex.knowledge_itfs.IKweValue;

import java.util.Objects;

/**
 * Calls ActionJMSSendMessage as the EKL engine does and prints the returned status.
 */
public class EKLEngineMain {

    /**
     * Usage: PROVIDER DESTINATION USER PASSWORD BODY [NAME=VALUE ...]. Each NAME=VALUE becomes a
     * boolean property for true or false, an int for a whole number, a double for a decimal
     * number, else a string.
     *
     * @param pArgs
     *            the command line
     * @throws Exception
     *             when the action cannot be evaluated
     */
    public static void main(String[] pArgs) throws Exception {
        if (pArgs.length < 5) {
            System.err.println("usage: PROVIDER DESTINATION USER PASSWORD BODY [NAME=VALUE ...]");
            System.exit(2);
        }
        KweTextMessage lMessage = new KweTextMessage(pArgs[4]);
        for (int i = 5; i < pArgs.length; i++) {
            String[] lProp = pArgs[i].split("=", 2);
            String lName = lProp[0];
            String lValue = lProp.length > 1 ? lProp[1] : "";
            if (lValue.equals("true") || lValue.equals("false")) {
                lMessage.getBoolProps().put(lName, Boolean.valueOf(lValue));
            } else if (lValue.matches("-?\\d+")) {
                lMessage.getIntProps().put(lName, Integer.valueOf(lValue));
            } else if (lValue.matches("-?\\d*\\.\\d+")) {
                lMessage.getDoubleProps().put(lName, Double.valueOf(lValue));
            } else {
                lMessage.getStringProps().put(lName, lValue);
            }
        }
        IKweValue[] lInputs = new IKweValue[] { stringValue(pArgs[0]), stringValue(pArgs[1]),
                stringValue(pArgs[2]), stringValue(pArgs[3]), lMessage };

        KweSendStatus lStatus = (KweSendStatus) new EKLJMSFunctionsImplementation.Function_SendMessage()
                .executeInternal(null, lInputs);
        System.out.println("status=" + lStatus.getStatus() + " error=" + Objects.toString(lStatus.getErrorMessage(), ""));
        // The engine's process ends here, with 1 when the send failed.
        System.exit(lStatus.getStatus() ? 0 : 1);
    }

    /**
     * @return the engine's string value of pValue
     */
    private static IKweValue stringValue(String pValue) {
        return () -> pValue;
    }
}
