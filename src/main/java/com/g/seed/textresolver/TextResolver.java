/*
 * Runs text through three passes in a fixed order: switch logic, then resource tags, then EL.
 * Because of this order, text produced by a switch still goes through the resource and EL passes.
 * getValue skips the logic pass.
 */
package com.g.seed.textresolver;

public class TextResolver {
    /**
     * This is built with this during field initialisation, so LogicControl can call back into
     * execute and getValue.
     */
    LogicControl logicControl = new LogicControl(this);
    EL el = null;
    ResourceAccess raAccess;

    public TextResolver(EL el) {
        this.el = el;
        raAccess = new ResourceAccess();
    }

    public String execute(String string) {

        string = logicControl.exe(string);
        string = raAccess.exe(string, true);
        string = el.exe(string);

        return string;
    }

    public String getValue(String value) {
        value = raAccess.exe(value, true);
        value = el.exe(value);
        return value;
    }

    public LogicControl getLogicControl() {
        return logicControl;
    }

    public void setLogicControl(LogicControl logicControl) {
        this.logicControl = logicControl;
    }

    public EL getEl() {
        return el;
    }

    public void setEl(EL el) {
        this.el = el;
    }

    public ResourceAccess getRaAccess() {
        return raAccess;
    }

    public void setRaAccess(ResourceAccess raAccess) {
        this.raAccess = raAccess;
    }

}
