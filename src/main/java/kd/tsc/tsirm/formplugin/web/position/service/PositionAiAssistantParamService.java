/*
 * Supplies the starting parameters for an AI assistant flow on a position page. When the platform
 * invokes the "initParam" action with a "pageId", the page is looked up in the current session and
 * PositionJdService turns its data entity into position name, education and work-experience text,
 * with the page id carried back. Any other action, a blank id or an unknown page returns the
 * incoming map unchanged, while a null map for "initParam" yields an empty map.
 */
package kd.tsc.tsirm.formplugin.web.position.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.util.HRStringUtils;

public class PositionAiAssistantParamService implements IGPTAction {
    private static final Log LOG = LogFactory.getLog(PositionAiAssistantParamService.class);
    private static final String INIT_PARAM_ACTION = "initParam";

    /**
     *   action 消息或事件
     *   param  参数键值对
     */
    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> param) {
        LOG.info("PositionAiAssistantParamService.param action = {} , mapSize = {}", action, param == null ? 0 : param.size());

        Map<String, String> nextNodeMap = new HashMap<>();
        if(!INIT_PARAM_ACTION.equals(action)) {
            return param;
        }

        if(param == null) {
            return nextNodeMap;
        }

        String billPageId = param.get("pageId");
        if(HRStringUtils.isBlank(billPageId)) {
            return param;
        }
        IFormView billPage = SessionManager.getCurrent().getView(billPageId);
        if(null == billPage) {
            return param;
        }

        LOG.info("PositionAiAssistantParamService.param page entity {}", billPage.getEntityId());

        nextNodeMap = PositionJdService.getInstance().getParamDesc(billPage.getModel().getDataEntity(true));
        nextNodeMap.put("pageId", billPageId);
        LOG.info("PositionAiAssistantParamService.param action = {} , return mapSize = {}", action, nextNodeMap == null ? 0 : nextNodeMap.size());

        return nextNodeMap;
    }
}
