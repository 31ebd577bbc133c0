/*
 * Reads a server XML settings file into a ServiceMeta. parseServerConfigXML picks one "server"
 * child of the document root, and createServiceMeta copies that element's attributes.
 * initProviderMeta then fills the init-params map from the element's first "init-params" child.
 * The result is null when no server element matches.
 */
package com.taldabex.rpc.container.config;

import com.taldabex.rpc.base.utils.XmlParserUtil;
import com.taldabex.rpc.container.support.ContainerLogger;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 服务配置解析类
 * 
 *
 */
public class ConfigParser extends XmlParserUtil {

	/**
	 * 解析
	 * 
	 * @param xmlFilePath
	 * @return
	 */
	public static ServiceMeta parseServerConfigXML(String xmlFilePath) {
		// A null id means the first server element is used.
		return parseServerConfigXML(xmlFilePath, null);
	}

	/**
	 * 解析
	 * 
	 * @param xmlFilePath
	 * @param id
	 *            要解析的server元素的id属性的值, 若为空表示解析第一个server元素
	 * @return
	 */
	public static ServiceMeta parseServerConfigXML(String xmlFilePath,
			String id) {
		Document document = toDocument(xmlFilePath);
		Node root = document.getDocumentElement();
		NodeList serviceMetaList = root.getChildNodes();
		ServiceMeta serviceMeta = null;
		// Only direct children of the root are examined. Once serviceMeta is set, the remaining
		// children are skipped, so with duplicate ids the first match wins.
		for (int i = 0; i < serviceMetaList.getLength(); i++) {
			Node node = serviceMetaList.item(i);
			if (serviceMeta != null || !"server".equals(node.getNodeName())) {
				continue;
			}
			// 只解析第一个匹配的server配置节点
			if (StringUtils.isBlank(id)) {
				serviceMeta = createServiceMeta(node);
			} else if (id.equals(getNodeAttrValue(node, "id", false))) {
				serviceMeta = createServiceMeta(node);
			}
		}
		return serviceMeta;
	}

	private static ServiceMeta createServiceMeta(Node node) {
		// workThreadSize and timeOut pass ServiceMeta's defaults (10 and 10000) to toInt as
		// fallbacks. version falls back to "1.0". port and provider are read with the flag true,
		// while id and zkHosts are read with false.
		ServiceMeta serviceMeta = new ServiceMeta(toInt(
				getNodeAttrValue(node, "port", true)));

		serviceMeta.setWorkThreadsSize(toInt(
				getNodeAttrValue(node, "workThreadSize"),
				ServiceMeta.DEFAULT_WORK_THREAD_SIZE));
		serviceMeta.setId(getNodeAttrValue(node, "id", false));
		serviceMeta.setTimeOut(toInt(getNodeAttrValue(node, "timeOut"),
				ServiceMeta.DEFAULT_TIME_OUT));
		serviceMeta.setVersion(getNodeAttrValue(node, "version", false,
				ServiceMeta.DEFAULT_VERSION));

		serviceMeta.setProviderClassName(getNodeAttrValue(node, "provider",
				true));
		serviceMeta.setZkHosts(getNodeAttrValue(node, "zkHosts", false));

		initProviderMeta(node, serviceMeta);
		return serviceMeta;
	}

	private static void initProviderMeta(Node parent, ServiceMeta serviceMeta) {
		NodeList initParamsList = parent.getChildNodes();
		// Writes go straight into ServiceMeta's own map, because getInitParams returns the field
		// itself.
		Map<String, String> initParams = serviceMeta.getInitParams();

		for (int i = 0; i < initParamsList.getLength(); i++) {
			Node initParamsNode = initParamsList.item(i);
			if (!"init-params".equals(initParamsNode.getNodeName())) {
				continue;
			}
			NodeList params = initParamsNode.getChildNodes();
			for (int j = 0; j < params.getLength(); j++) {
				Node param = params.item(j);
				if ("param".equals(param.getNodeName())) {
					String name = getNodeAttrValue(param, "name");
					String value = getNodeAttrValue(param, "value");
					// A param lacking a name or a value is skipped. A repeated name overwrites the
					// earlier value.
					if (name == null || value == null) {
						continue;
					}
					initParams.put(name, value);
					ContainerLogger.info("init param: name=" + name + ",value="
							+ value);
				}
			}
			// 只处理第一个init-params元素
			break;
		}
	}
}
