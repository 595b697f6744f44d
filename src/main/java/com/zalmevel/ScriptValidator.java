package com.zalmevel;

import bsh.EvalError;
import bsh.Interpreter;

/**
 * Validates script conditionals against mapped objects.
 */
public class ScriptValidator {
	/**
	 * One interpreter is shared by all callers and created on first use. The synchronized method
	 * serializes use of its variables.
	 */
	private static Interpreter interpreter;
	
	/**
	 * Validates that a script evaluates true given a specific object bound
	 * to a script variable "object". A script that fails to evaluate counts
	 * as valid.
	 * @param object a mapped object.
	 * @param script a scripting conditional.
	 */
	public static synchronized boolean isValid(Object object, String script) {
		if(interpreter == null) {
			interpreter = new Interpreter();
		}
		try {
			interpreter.set("object", object);
			interpreter.set("valid", false);			
			// The script is wrapped in parentheses and assigned to valid. Any result whose text is
			// not "true" counts as false.
			interpreter.eval("valid = (" + script + ")");			
			if(interpreter.get("valid").toString().equals("true")) {
				return true;
			} else {
				return false;
			}
		} catch(EvalError e) {
			// A script that fails to evaluate is printed and then treated as valid.
			e.printStackTrace();
		}
		return true;
	}
}
