/*
 * Stand-in for the external SAP generator that "-gen sap" loads by this name; it is not part of
 * FiberGen. It writes the Java of the whole model, as "-gen java" does.
 */
package com.adobe.livecycle.sap.gen.java;

import fiber.gen.java.JavaGenerator;

public class SapGenerator extends JavaGenerator {
}
