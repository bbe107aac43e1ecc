/*
 * Stand-in for the external SAP bean generator that "-gen sap -e" loads by this name; it is not
 * part of FiberGen. It writes the Java beans of the named entities, as "-gen java -e" does.
 */
package com.adobe.livecycle.sap.gen.java.bean;

import fiber.gen.java.bean.JavaBeanGenerator;

public class SapJavaBeanGenerator extends JavaBeanGenerator {
}
