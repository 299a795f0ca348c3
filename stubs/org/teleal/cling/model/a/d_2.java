package org.teleal.cling.model.a;

import org.jupnp.model.action.ActionArgumentValue;
import org.jupnp.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Cling library's ActionInvocation, on org.jupnp's: a(name, value) sets an input
 * argument; getOutputMap() gives the reply's output arguments by name.
 */
public class d_2 {

    public final ActionInvocation invocation;

    public d_2(Action action) {
        invocation = new ActionInvocation(action.action);
    }

    public void a(String name, Object value) {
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
