/*
 * Sets up a service type helper whose formatter is the Gravity one, so entity parameters are typed
 * by their interfaces; the helper also passes itself to that formatter as its import manager.
 */
package fiber.gen.as.gravity;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.gen.as.wrapper.ASServiceGenTypeHelper;

import java.util.Map;

public class GravityASServiceGenTypeHelper extends ASServiceGenTypeHelper {
   public GravityASServiceGenTypeHelper(Model model, BuildContext buildContext,
         Map<String, String> packageMap, StructuredType contextType) {
      super(model, buildContext, packageMap, contextType);
      typeFormatter = new GravityASServiceGenTypeFormatter(this, model,
            buildContext, contextType, packageMap);
   }

}
