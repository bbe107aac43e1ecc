/*
 * Stand-in for the external SAP service generator that "-gen sap -s" loads by this name; it is
 * not part of FiberGen. It writes the Java classes of the named services, as "-gen java -s" does.
 */
package com.adobe.livecycle.sap.gen.java.service;

import fiber.gen.java.service.JavaServiceGenerator;

public class SapServiceWrapperGenerator extends JavaServiceGenerator {
}
