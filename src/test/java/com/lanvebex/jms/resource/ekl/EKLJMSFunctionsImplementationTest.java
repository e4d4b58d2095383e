package com.lanvebex.jms.resource.ekl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.EKLEngine.common.lib.message.KweSendStatus;
import com.lanvebex.EKLEngine.common.lib.message.KweTextMessage;
import com.lanvebex.knowledge_itfs.IKweValue;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of ActionJMSSendMessage, run as the EKL engine calls it.
 */
class EKLJMSFunctionsImplementationTest {

    @TempDir
    Path _root;

    /**
     * The job: a message with one property of each type reaches the broker's queue. A send that
     * fails after connecting leaves no connection open.
     */
    @Test
    void sendsBodyAndTypedPropertiesToBroker() throws Exception {
        BrokerService lBroker = new BrokerService();
        lBroker.setPersistent(false);
        lBroker.setUseJmx(false);
        String lUrl = lBroker.addConnector("tcp://localhost:0").getConnectUri().toString();
        lBroker.start();
        try {
            writeProvider(_root.resolve("resources/jms"), "test",
                    "java.naming.factory.initial=org.apache.activemq.jndi.ActiveMQInitialContextFactory\n"
                            + "java.naming.provider.url=" + lUrl + "\n"
                            + "vplm.connectionfactory=ConnectionFactory\n");
            KweTextMessage lMessage = new KweTextMessage("Part P-100 released");
            lMessage.getBoolProps().put("released", true);
            lMessage.getDoubleProps().put("mass", 2.5);
            lMessage.getIntProps().put("rev", 3);
            lMessage.getStringProps().put("owner", "alice");

            URL lLocation = jarLocation(_root);
            KweSendStatus lStatus = send(lLocation, "test", "dynamicQueues/EKL.TEST", lMessage);
            assertTrue(lStatus.getStatus(), lStatus.getErrorMessage());
            lStatus = send(lLocation, "test", "nosuch", lMessage);
            assertFalse(lStatus.getStatus());
            assertEquals(0, lBroker.getBroker().getClients().length);

            Connection lConnection = new ActiveMQConnectionFactory(lUrl).createConnection();
            try {
                lConnection.start();
                Session lSession = lConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                TextMessage lReceived = (TextMessage) lSession.createConsumer(lSession.createQueue("EKL.TEST")).receive(10000);
                assertEquals("Part P-100 released", lReceived.getText());
                assertEquals(Boolean.TRUE, lReceived.getObjectProperty("released"));
                assertEquals(Double.valueOf(2.5), lReceived.getObjectProperty("mass"));
                assertEquals(Integer.valueOf(3), lReceived.getObjectProperty("rev"));
                assertEquals("alice", lReceived.getObjectProperty("owner"));
            } finally {
                lConnection.close();
            }
        } finally {
            lBroker.stop();
        }
    }

    /**
     * From a jar, 'resources' is a child of a parent folder; from a class file, it is one level
     * deeper. A 'resources' folder at the other depth is passed over. A space or '+' in a folder's
     * name is read as it is written.
     */
    @Test
    void findsResourcesAtDepthOfLocation() throws Exception {
        Files.createDirectories(_root.resolve("c++ jar/lib/old/resources/jms"));
        writeProvider(_root.resolve("c++ jar/resources/jms"), "nofactory", "a=b\n");
        KweSendStatus lStatus = send(jarLocation(_root.resolve("c++ jar")), "nofactory", "q", new KweTextMessage("x"));
        assertEquals("No definition found for property 'vplm.connectionfactory'", lStatus.getErrorMessage());

        Path lClassFile = _root.resolve("class/app/classes/pkg/Plugin.class");
        Files.createDirectories(lClassFile.getParent());
        Files.createFile(lClassFile);
        writeProvider(_root.resolve("class/app/config/resources/jms"), "nofactory", "a=b\n");
        lStatus = send(lClassFile.toUri().toURL(), "nofactory", "q", new KweTextMessage("x"));
        assertEquals("No definition found for property 'vplm.connectionfactory'", lStatus.getErrorMessage());
    }

    /**
     * An invalid provider name, a provider with no file and a file without the factory entry
     * each give a false status with the reason.
     */
    @Test
    void reportsProviderErrorsInStatus() throws Exception {
        writeProvider(_root.resolve("resources/jms"), "nofactory", "java.naming.provider.url=tcp://localhost:1\n");
        URL lLocation = jarLocation(_root);

        KweSendStatus lStatus = send(lLocation, "../x", "q", new KweTextMessage("x"));
        assertFalse(lStatus.getStatus());
        assertEquals("Invalid provider name [../x]", lStatus.getErrorMessage());

        lStatus = send(lLocation, "nosuch", "q", new KweTextMessage("x"));
        assertFalse(lStatus.getStatus());
        assertEquals("Property file not found for provider [nosuch]", lStatus.getErrorMessage());

        lStatus = send(lLocation, "nofactory", "q", new KweTextMessage("x"));
        assertFalse(lStatus.getStatus());
        assertEquals("No definition found for property 'vplm.connectionfactory'", lStatus.getErrorMessage());
    }

    /**
     * @return the location of a class inside a jar in the folder 'lib' of pDir
     */
    private static URL jarLocation(Path pDir) throws Exception {
        Path lJar = pDir.resolve("lib/plugin.jar");
        Files.createDirectories(lJar.getParent());
        Files.createFile(lJar);
        return new URL("jar:" + lJar.toUri() + "!/com/lanvebex/Plugin.class");
    }

    /**
     * Writes the file of pProvider in pDir.
     */
    private static void writeProvider(Path pDir, String pProvider, String pContent) throws Exception {
        Files.createDirectories(pDir);
        Files.writeString(pDir.resolve(pProvider + ".properties"), pContent);
    }

    /**
     * Constructs the action from pLocation and calls it as the EKL engine does.
     */
    private static KweSendStatus send(URL pLocation, String pProvider, String pDestination, KweTextMessage pMessage)
            throws Exception {
        IKweValue[] lInputs = { () -> pProvider, () -> pDestination, () -> "user", () -> "password", pMessage };
        return (KweSendStatus) new EKLJMSFunctionsImplementation.Function_SendMessage(pLocation).executeInternal(null, lInputs);
    }
}
