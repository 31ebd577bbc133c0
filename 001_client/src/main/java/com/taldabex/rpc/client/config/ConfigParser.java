/*
 * Turns an XML file into a ClientConfig. parserConfig walks the direct children of the root
 * element. Each client element becomes a ClientMeta, and a zookeeper element's hosts attribute
 * sets the config-wide zkHosts. The client's class attribute is resolved first, through
 * initIfaceClass, so a class that can't be loaded stops parsing before any other attribute of that
 * element is read. The timeout, pool, framing and retry attributes are passed to toInt or
 * toBoolean with the matching ClientMeta DEFAULT_ constant as the fallback.
 */
package com.taldabex.rpc.client.config;

import com.taldabex.rpc.base.exception.RpcXmlParseException;
import com.taldabex.rpc.base.utils.XmlParserUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigParser extends XmlParserUtil {

	public static ClientConfig parserConfig(String filePath){
		ClientConfig clientConfig = new ClientConfig();
		
		Document document = toDocument(filePath);
		Node root = document.getDocumentElement();
		NodeList clientConfigChildNodes = root.getChildNodes();
		List<ClientMeta> clientMetas = new ArrayList<ClientMeta>();
		Node node = null;
		// Only nodes named client or zookeeper are used; nodes with any other name, including DOM
		// text nodes, are skipped.
		for (int i = 0; i < clientConfigChildNodes.getLength(); i++) {
			node = clientConfigChildNodes.item(i);
			if ("client".equals(node.getNodeName())) {
				ClientMeta clientMeta = new ClientMeta();
				
				String ifaceName = getNodeAttrValue(node, "class", true);
				
				initIfaceClass(clientMeta, ifaceName);
				
				clientMeta.setZkHosts(getNodeAttrValue(node, "zkHosts"));
				clientMeta.setServiceId(getNodeAttrValue(node, "serviceId"));
				
				clientMeta.setRemoteIp(getNodeAttrValue(node, "remoteIp"));
				clientMeta.setRemotePort(toInt(getNodeAttrValue(node, "remotePort")));
				
				clientMeta.setVersion(getNodeAttrValue(node, "version", false, ClientMeta.DEFAULT_VERSION));
				
				clientMeta.setWaitTimeOut(toInt(getNodeAttrValue(node, "waitTimeOut"), ClientMeta.DEFAULT_WAIT_TIME));
				clientMeta.setSocketTimeOut(toInt(getNodeAttrValue(node, "socketTimeOut"), ClientMeta.DEFAULT_SOCKET_TIME));
				
				clientMeta.setMaxIdle(toInt(getNodeAttrValue(node, "maxIdle"), ClientMeta.DEFAULT_MAX_IDLE));
				clientMeta.setMinIdle(toInt(getNodeAttrValue(node, "minIdle"), ClientMeta.DEFAULT_MIN_IDLE));
				clientMeta.setMaxPoolSize(toInt(getNodeAttrValue(node, "maxPoolSize"), ClientMeta.DEFAULT_MAX_POOL_SIZE));
				clientMeta.setIdleTimeSeconds(toInt(getNodeAttrValue(node, "idleTimeSeconds"), ClientMeta.DEFAULT_IDLE_TIME_SECOND));
				
				clientMeta.setUseFramedTrans(toBoolean(getNodeAttrValue(node, "useFramedTrans"), ClientMeta.DEFAULT_USE_FRAMED_TRANS));
				clientMeta.setUseConnectionPool(toBoolean(getNodeAttrValue(node, "useConnectionPool"), ClientMeta.DEFAULT_USE_CONNECTION_POOL));
				
				clientMeta.setRetryCount(toInt(getNodeAttrValue(node, "retryCount"), ClientMeta.DEFAULT_RETRY_COUNT));
				clientMeta.setRetryPeriodMSeconds(toInt(getNodeAttrValue(node, "retryPeriodMSeconds"), ClientMeta.DEFAULT_RETRY_PERIOD_MSECONDS));
				
				clientMetas.add(clientMeta);
			} 
			// Each zookeeper element overwrites the hosts set before it, so the last one in the
			// file wins.
			if ("zookeeper".equals(node.getNodeName())){
				clientConfig.setZkHosts(getNodeAttrValue(node,"hosts", false));
			}
		}
		// With no client elements, the config gets an empty list, not null.
		clientConfig.setClientMetas(clientMetas);
		
		return clientConfig;
	}

	/**
	 * Loads the named class and passes it to ClientMeta.setIfaceClass, which also works out the
	 * matching $Iface interface and can throw RpcClientInitializationException. An unknown class
	 * name becomes RpcXmlParseException.
	 */
	public static void initIfaceClass(ClientMeta clientMeta, String className) {
		
		Class<?> ifaceClass = null;
		
		try {
			ifaceClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RpcXmlParseException("Can't find class:" + className);
		}
		
		clientMeta.setIfaceClass(ifaceClass);
		
	}
	
}
