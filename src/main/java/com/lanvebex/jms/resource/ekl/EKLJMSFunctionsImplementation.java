package com.lanvebex.jms.resource.ekl;

import com.lanvebex.EKLEngine.common.lib.message.KweSendStatus;
import com.lanvebex.EKLEngine.common.lib.message.KweTextMessage;
import com.lanvebex.knowledge_itfs.IKweSignatureMethod;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweEvaluationException;
import com.lanvebex.knowledge_itfs.KweSignatureMethodAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class EKLJMSFunctionsImplementation {
	
	/**
     * <b>ActionJMSSendMessage</b>
     * <p>
     * Send a KweTextMessage in a JMS Destination
     * </p>
     * <b>Signature arguments :</b>
     * <ul>
     * <li><b>pProvider</b> : KweString : name of the provider (will be used to find the resource file from properties folder)</li>
     * <li><b>pDestination</b> : KweString : name of the destination</li>
     * <li><b>pUser</b> : KweString : user authentication</li>
     * <li><b>pPassword</b> : KweString : password authentication</li>
     * <li><b>pMessage</b> : KweTextMessage : The message to send</li>
     * </ul>
     * 
     * <b>Return value :</b>
     * <ul>
     * <li>KweSendStatus</li>
     * </ul>
     */
    @SuppressWarnings("unused")
	public static class Function_SendMessage extends KweSignatureMethodAdapter implements IKweSignatureMethod {
        private static final XLogger LOGGER = XLoggerFactory.getXLogger(Function_SendMessage.class);

        private static final String CONNECTION_FACTORY_PROP = "vplm.connectionfactory";
        /**
         * This field is static and is reassigned by every constructor, so the most recently
         * constructed instance decides the directory for all of them.
         */
        private static File _propDir = null;
        
        public Function_SendMessage() {
            // By default the search starts from the location of this class file.
            this(EKLJMSFunctionsImplementation.class.getResource("EKLJMSFunctionsImplementation.class"));
        }
        
        public Function_SendMessage(URL pLocation) {
            _propDir = retrievePropDir(pLocation);
        }

        /**
         * Executes the action ActionJMSSendMessage.
         * 
         * @param pTarget
         *            not used
         * @param pInputs
         *            <ul>
         *            <li><i>[0]</i>: KweString : name of the provider (will be used to find the resource file from properties folder)
         *            <li><i>[1]</i>: KweString : name of the destination
         *            <li><i>[2]</i>: KweString : user authentication
         *            <li><i>[3]</i>: KweString : password authentication
         *            <li><i>[4]</i>: KweTextMessage : The message to send
         *            </ul>
         * @return KweSendStatus
         */
        public IKweValue executeInternal(Object pTarget, IKweValue[] pInputs) throws KweEvaluationException {
        	KweSendStatus kweSendStatus = new KweSendStatus();
            InitialContext lInitialContext = null;
            Connection lConnection = null;

            try {
                String lProvider = pInputs[0].stringValue();
                String lDestination = pInputs[1].stringValue();
                String lUser = pInputs[2].stringValue();
                String lPassword = pInputs[3].stringValue();
                KweTextMessage lKweTextMessage = (KweTextMessage) pInputs[4];
                
                File lPropFile = new File(_propDir + File.separator + lProvider + ".properties");
                String lBasePath = new File(String.valueOf(_propDir)).getCanonicalPath() + File.separator;
                // Rejects provider names whose properties file resolves outside the properties
                // directory, such as "../other". The trailing separator on the base path keeps a
                // sibling directory like "jms2" from matching the prefix "jms".
                if (!lPropFile.getCanonicalPath().startsWith(lBasePath)) {
                    throw new Exception("Invalid provider name [" + lProvider + "]");
                }
                if (!lPropFile.exists()) {
                    throw new Exception("Property file not found for provider [" + lProvider + "]");
                }
                
                Properties prop = new Properties();
                try (FileInputStream fis = new FileInputStream(lPropFile)) {
                    prop.load(fis);
                }
                // The factory name is removed rather than read, so the properties handed to
                // InitialContext hold only JNDI environment entries.
                String cf = (String) prop.remove(CONNECTION_FACTORY_PROP);
                if (cf == null) {
                    throw new Exception("No definition found for property '" + CONNECTION_FACTORY_PROP + "'");
                }

                Session lSession = null;
                MessageProducer lMessageProducer = null;
                TextMessage lTextMessage = null;

                // A file holding nothing but the factory entry falls back to the default JNDI
                // environment.
                if(prop.size()>0){
                	lInitialContext = new InitialContext(prop);
                }else{
                	lInitialContext = new InitialContext();
                }
                
                ConnectionFactory lConnectionFactory = (ConnectionFactory) lInitialContext.lookup(cf);                
                lConnection = lConnectionFactory.createConnection(lUser, lPassword);
                // The session is transacted, so the acknowledge mode is ignored and the message is
                // only delivered when the commit below succeeds.
                lSession = lConnection.createSession(true, Session.SESSION_TRANSACTED);
                lMessageProducer = lSession.createProducer((Destination) lInitialContext.lookup(lDestination));
                
                lTextMessage = lSession.createTextMessage(lKweTextMessage.getBody());
                
                // Set Properties
                if (lKweTextMessage.getBoolProps() != null) {
                	Map<String, Boolean> lBoolProps = lKweTextMessage.getBoolProps();
                	for (String lBoolPropName : lBoolProps.keySet()) {
                		// Each value is unboxed, so a null map value aborts the send and yields a
                		// failure status.
                		lTextMessage.setBooleanProperty(lBoolPropName,lBoolProps.get(lBoolPropName));
                	}
                }
                if (lKweTextMessage.getDoubleProps() != null) {
                	Map<String, Double> lDoubleProps = lKweTextMessage.getDoubleProps();
                	for (String lDoublePropName : lDoubleProps.keySet()) {
                		lTextMessage.setDoubleProperty(lDoublePropName,lDoubleProps.get(lDoublePropName));
                	}
                }
                if (lKweTextMessage.getIntProps() != null) {
                	Map<String, Integer> lIntProps = lKweTextMessage.getIntProps();
                	for (String lIntPropName : lIntProps.keySet()) {
                		lTextMessage.setIntProperty(lIntPropName,lIntProps.get(lIntPropName));
                	}
                }
                if (lKweTextMessage.getStringProps() != null) {
                	Map<String, String> lStringProps = lKweTextMessage.getStringProps();
                	for (String lStringPropName : lStringProps.keySet()) {
                		lTextMessage.setStringProperty(lStringPropName,lStringProps.get(lStringPropName));
                	}
                }

                lMessageProducer.send(lTextMessage);
                
                // Without this commit the sent message is never delivered.
                lSession.commit();
                lConnection.close();
            } catch (Exception e) {
            	// Every failure, including a bad cast or a missing file, is reported through the
            	// returned status rather than thrown.
            	LOGGER.catching(e);
            	kweSendStatus.setStatus(false);
                kweSendStatus.setErrorMessage(e.getMessage());
            } finally {
                // Also reached when the send fails after connecting: the connection and the
                // JNDI context are released either way, and the status keeps the first error.
                try {
                    if (lConnection != null) {
                        lConnection.close();
                    }
                } catch (Exception e) {
                    LOGGER.catching(e);
                }
                try {
                    if (lInitialContext != null) {
                        lInitialContext.close();
                    }
                } catch (Exception e) {
                    LOGGER.catching(e);
                }
            }
            return kweSendStatus;
        }

        /**
         * Find the directory properties for JMS client.
         * 
         * @return File
         */
        @SuppressWarnings({ "deprecation", "unused" })
		private static File retrievePropDir(URL base) {
            File lVal = null;
            LOGGER.info("Looking for JMS properties directory.");

            int depth = 2;

            if (base == null) {
                base = EKLJMSFunctionsImplementation.class.getResource("/../lib/");
                if (base == null) {
                    LOGGER.error("Impossible to find root directory.");
                }
            }

            String rootFile = base.getFile();
            int index = -1;
            // A location inside a jar looks like "file:/opt/app/lib/x.jar!/com/...". Cutting from
            // index 5 to the "!" leaves "/opt/app/lib/x.jar".
            if ((index = rootFile.indexOf("!")) != -1) {
                rootFile = rootFile.substring(5, index);
                // Starting from the jar file, 'resources' must be a direct child of a parent
                // directory. Starting from a class file, it must sit one level deeper.
                depth = 1;
            }
            LOGGER.info("Root file found : {}", rootFile);
            LOGGER.info("Depth of search : {}", depth);
            // we go up to find RESOURCES dir
            // The URL's path is percent-encoded (a space reads "%20"); a '+' in a path is no space.
            File checkFile = new File(URLDecoder.decode(rootFile.replace("+", "%2B"), StandardCharsets.UTF_8));
            File rDir = null;
            int maxTestDir = 0;

            // We check each parent directory (at most 5 levels) for a 'resources' folder
            while (maxTestDir < 5 && checkFile.exists() && (rDir = containsFile(checkFile, "resources", depth)) == null) {
                LOGGER.info("Searching in dir : {}", checkFile.getName());
                checkFile = checkFile.getParentFile();
                maxTestDir++;
            }

            // If 'resources' was found, look for the 'jms' folder inside it
            if (rDir != null) {
                // Stays null when 'resources' has no 'jms' child.
                File[] children = rDir.listFiles();
                for (int i = 0; i < children.length; i++) {
                    if (children[i].getName().equals("jms")) {
                        lVal = children[i];
                        break;
                    }
                }
                LOGGER.info("JMS directory : {}", lVal);

            } else {
                LOGGER.error("Directory 'resources' not found.");
            }
            return lVal;

        }

        /**
         * Check if a pFile is present in first child of a pDir with a specified depth.
         */
        private static File containsFile(File pDir, String pFile, int pDepth) {

            File lVal = null;
            // With pDepth 1 only direct children are compared by name. With pDepth 2 the children
            // of each child are compared instead.
            int depth = pDepth - 1;
            // we try to find the file at this depth
            File[] children = pDir.listFiles();
            // A plain file or an unreadable directory lists as null and is treated as having no
            // children.
            int childrenLength = (children == null) ? 0 : children.length;
            for (int i = 0; i < childrenLength; i++) {
                if (depth > 0) {
                    // If depth is not 0, we must go deeper for checking
                    // Stop the search if found
                    if ((lVal = containsFile(children[i], pFile, depth)) != null) {
                        // The first match in listing order wins, and that order is not guaranteed.
                        return lVal;
                    }
                } else {
                    // we are at level 0 so we check current dir before other depth
                    if (children[i].getName().equals(pFile)) {
                        return children[i];
                    }
                }
            }
            return lVal;
        }
    }
}
