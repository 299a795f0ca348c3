package org.teleal.cling.model.action;

import org.jupnp.model.action.ActionArgumentValue;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Cling library's ActionInvocation, on org.jupnp's: setInput(name, value) sets an input
 * argument; getOutputMap() gives the reply's output arguments by name.
 */
public class ActionInvocation {

    public final org.jupnp.model.action.ActionInvocation invocation;

    public ActionInvocation(Action action) {
        invocation = new org.jupnp.model.action.ActionInvocation(action.action);
    }

    public void setInput(String name, Object value) {
        invocation.setInput(name, value instanceof UnsignedIntegerFourBytes ? new org.jupnp.model.types.UnsignedIntegerFourBytes(((UnsignedIntegerFourBytes) value).value) : value);
    }

    public Map<String, Object> getOutputMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (ActionArgumentValue value : invocation.getOutput()) {
            map.put(value.getArgument().getName(), value.getValue());
        }
        return map;
    }
}
