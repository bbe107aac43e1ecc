/*
 * Reports errors on the sources of views that are marked LCDS or LCDS-introspected through the
 * ServerType item of the ServerProperties annotation. visitView records the current view and
 * whether it is managed in that way, and visitSource reads that flag, so a view must be visited
 * before its sources. Both visits then hand off to the superclass.
 */
package fiber.tools.annotations;

import fiber.core.api.entity.Entity;
import fiber.core.api.type.StructuredType;
import fiber.core.api.view.Source;
import fiber.core.api.view.View;
import fiber.core.impl.AbstractAnnotationValidator;

public class ViewValidator extends AbstractAnnotationValidator
{
    public static final String ID = "fiber.tools.annotations.ClientSideValidator";

    private View currentView;
    /**
     * Holds the result for the last view visited; it is not reset between views, only overwritten
     * by the next visitView.
     */
    private boolean currentViewIsLCDS = false;

    public String getId()
    {
        return ID;
    }

    @Override
    public boolean visitView(View view)
    {
        currentView = view;
        currentViewIsLCDS = isLCDSManaged(view);
        return super.visitView(view);
    }

    @Override
    public boolean visitSource(Source source)
    {
        if (currentViewIsLCDS)
        {
            // Sources for LCDS-managed views must be persistent LCDS-managed entities or built-in types
            // Non-entity structured types and the opaque type are not allowed
            if (source.getType().isEntity())
            {
                Entity sourceEntity = (Entity)source.getType();
                if (!sourceEntity.isPersistentEntity() || !isLCDSManaged(sourceEntity))
                    buildContext.error(source.getLocation(), "Source \"{0}\" must be a persistent LCDS-managed entity", new Object[]{source.getName()});
            }
            else if (source.getType().isStructuredType())
            {
                buildContext.error(source.getLocation(), "Source \"{0}\" must be a persistent LCDS-managed entity or a built in type", new Object[]{source.getName()});
            }
            else if (resolver.getBaseTypes().getOpaqueType().equals(source.getType()))
            {
                buildContext.error(source.getLocation(), "Source \"{0}\" cannot be of opaque type", new Object[]{source.getName()});
            }
        }
        return super.visitSource(source);
    }

    protected boolean isLCDSManaged(StructuredType type)
    {
        String serverType = type.getAnnotationItem("ServerProperties", "ServerType");
        // The constants come first, so a null item counts as not managed rather than failing.
        return "LCDS".equals(serverType) || "LCDS-introspected".equals(serverType);
    }
}
