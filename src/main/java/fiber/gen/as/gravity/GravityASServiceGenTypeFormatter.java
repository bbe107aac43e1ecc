/*
 * Formats method and function signatures as ActionScript parameter lists, typing entity parameters
 * by their generated interface instead of their class. Each parameter becomes name:Type, and the
 * parameters are joined with commas inside parentheses. When varArgSignature is set, the last
 * parameter becomes an untyped rest parameter. Interface types are registered with the import
 * manager, with packages looked up in the package map by interface name.
 */
package fiber.gen.as.gravity;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.MethodType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.util.StringUtils;
import fiber.gen.api.ImportManager;
import fiber.gen.as.wrapper.ASServiceGenTypeFormatter;
import fiber.tools.annotations.ClientSideValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GravityASServiceGenTypeFormatter extends ASServiceGenTypeFormatter {
   /**
    * Maps interface names such as IOrder to their packages; read when an entity parameter is
    * formatted.
    */
   protected Map<String, String> packageMap;

   public GravityASServiceGenTypeFormatter(ImportManager importManager,
         Model model, BuildContext buildContext, StructuredType contextType,
         Map<String, String> packageMap) {
      super(importManager, model, buildContext, contextType);
      this.packageMap = packageMap;
   }

   /**
    * Visit a method type, outputting AS3 style parameter definitions
    * 
    * @param methodType the method type to be passed in
    * @return the arg list
    */
   @Override
   public Object visitMethodType(MethodType methodType) {
      int numOfParams = (methodType.getParameterTypes().size());
      List<String> paramTypeNames = new ArrayList<String>(numOfParams);

      for (int i = 0; i < numOfParams; i++) {
         // The rest parameter has no type and is not keyword-checked; names a and rest give (a:T,
         // ... rest), with T the formatted type of a.
         if (this.varArgSignature && (i == numOfParams - 1)) {
            paramTypeNames.add("... " + methodType.getParameterName(i)); // signify
                                                                         // splat
         } else {
            // replace any AS3 keywords with 'arg' plus the index to make them
            // valid param names.
            String argName = methodType.getParameterName(i);
            // A keyword cannot be used as a parameter name, so one at index 2 becomes arg2.
            if (ClientSideValidator.isActionScriptKeyword(argName)) {
               argName = "arg" + i;
            }
            Type paramType = methodType.getParameterType(i);

            // Entities are typed by their interface, and every other type goes back through this
            // visitor.
            if (paramType.isEntity()) {
               paramTypeNames.add(argName + ":"
                     + visitEntityInterface((Entity) paramType));
            } else {
               paramTypeNames.add(argName + ":" + paramType.accept(this));
            }
         }
      }

      StringBuffer sb = new StringBuffer();
      sb.append('(').append(StringUtils.join(paramTypeNames.iterator(), ", "))
            .append(')');

      return sb.toString();
   }

   /**
    * Visit a function type, outputting AS3 style parameter definitions. Entity
    * parameters are typed by their interface.
    * 
    * @param functionType the function type to be passed in
    * @return the arg list
    */
   @Override
   public Object visitFunctionType(FunctionType functionType) {
      int numOfParams = (functionType.getParameterTypes().size());
      List<String> paramTypeNames = new ArrayList<String>(numOfParams);

      for (int i = 0; i < numOfParams; i++) {
         // Each parameter's clarification is set before its type is visited, so accept sees the
         // right one; afterwards it keeps the last value set.
         if (opaqueAnnotationGroup != null) {
            currentOpaqueClarification = opaqueAnnotationGroup
                  .get(functionType.getParameterName(i));
         }
         if (this.varArgSignature && (i == numOfParams - 1)) {
            paramTypeNames.add("... " + functionType.getParameterName(i)); // signify
                                                                           // splat
         } else {
            // Unlike visitMethodType, parameter names here are used without keyword replacement.
            Type paramType = functionType.getParameterType(i);

            if (paramType.isEntity()) {
               paramTypeNames.add(functionType.getParameterName(i) + ":"
                     + visitEntityInterface((Entity) paramType));
            } else {
               paramTypeNames.add(functionType.getParameterName(i) + ":"
                     + paramType.accept(this));
            }
         }
      }

      StringBuffer sb = new StringBuffer();
      sb.append('(').append(StringUtils.join(paramTypeNames.iterator(), ", "))
            .append(')');

      return sb.toString();
   }

   protected Object visitEntityInterface(StructuredType type) {
      // Qualifies fully when forced, or when the context type has a property named like the
      // entity, such as entity Order inside a type with a property Order.
      boolean fullyQualify = alwaysFullyQualify
            || contextType != null
            && contextType.getProperty(type.getName()) != null;
      return importManager.addImport(packageMap.get("I" + type.getName()) + "."
            + "I" + type.getName(), fullyQualify);
   }
}
