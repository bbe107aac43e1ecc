/*
 * Reads an XML model file with a SAX parser and builds model objects as elements open. A stack of
 * frames follows the element nesting; each frame holds the object made for its element, the names
 * declared inside it and its text. startElement checks the element against its parent's entry in
 * the children table, creates the object and attaches it to the parent's object. endElement pops
 * the frame and, for an annotation item, stores the item's text on the owner. An element that
 * fails gets a null object, so everything inside it is skipped without further errors.
 */
package fiber.core.impl.xml;

import fiber.core.api.Annotations;
import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty.AssociationCardinality;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.ModelImpl;
import fiber.core.impl.entity.CriteriaFilterImpl;
import fiber.core.impl.entity.DataPropertyImpl;
import fiber.core.impl.entity.EntityImpl;
import fiber.core.impl.entity.FilterImpl;
import fiber.core.impl.entity.IdPropertyImpl;
import fiber.core.impl.entity.MethodImpl;
import fiber.core.impl.entity.PassthroughFilterImpl;
import fiber.core.impl.entity.PropertyImpl;
import fiber.core.impl.entity.StructuredTypeImpl;
import fiber.core.impl.entity.VariantImpl;
import fiber.core.impl.service.FunctionImpl;
import fiber.core.impl.service.ParameterImpl;
import fiber.core.impl.service.ServiceImpl;
import fiber.core.impl.style.LocalizeableStyleMessageImpl;
import fiber.core.impl.style.StyleImpl;
import fiber.core.impl.style.ValidationImpl;
import fiber.core.impl.view.SourceImpl;
import fiber.core.impl.view.SourcePropertyImpl;
import fiber.core.impl.view.ViewImpl;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads a model from an XML model file (the format is described in README.md, "Model file"). The
 * expressions are kept as text: the model parses and types them when it is resolved.
 */
public class FmlModelLoader
{
    /** The elements each element may contain, besides annotations. */
    private static final Map<String, Set<String>> CHILDREN = new HashMap<String, Set<String>>();
    /** The elements that take no name. */
    private static final Set<String> NAMELESS = new HashSet<String>(Arrays.asList("style", "variant", "validation"));
    /** The elements that must have a type. */
    private static final Set<String> TYPED = new HashSet<String>(Arrays.asList("id", "property", "param", "source"));

    /**
     * The key "" stands for the document level, so the only allowed root element is model.
     */
    static
    {
        allow("", "model");
        allow("model", "entity view service");
        allow("entity", "id property method criteria-filter passthrough-filter variant");
        allow("view", "source property method criteria-filter passthrough-filter variant");
        // A parent string with several names gives each of them the same children; here both id
        // and property may contain style.
        allow("id property", "style");
        allow("style", "message validation");
        allow("service", "function");
        allow("function method criteria-filter passthrough-filter", "param");
        // Annotation appears in no list of children: startElement allows it under any element
        // whose object implements Annotations.
        allow("annotation", "item");
    }

    private static void allow(String parents, String children)
    {
        // computeIfAbsent merges entries, so a parent named in several calls collects the children
        // from all of them.
        for (String parent : parents.split(" "))
            CHILDREN.computeIfAbsent(parent, p -> new HashSet<String>()).addAll(Arrays.asList(children.split(" ")));
    }

    /**
     * Reads a model. Faults of form (malformed XML, unknown elements, missing or duplicate names,
     * bad values) are reported with the file and line.
     *
     * @param location the model file
     * @return the unresolved model, or null after reporting faults
     */
    public Model loadModel(Reader reader, Location location, BuildContext buildContext)
    {
        String path = location instanceof LocationImpl ? ((LocationImpl) location).getPath() : String.valueOf(location);
        Handler handler = new Handler(path, buildContext);
        // The error count is pushed before parsing and popped after, and the model is returned
        // only when the popped count is zero. A model file with any reported fault therefore
        // yields null.
        buildContext.pushErrorCount();
        try
        {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), handler);
        }
        catch (SAXParseException e)
        {
            // This catch must come before the SAXException catch because SAXParseException is a
            // subclass of it; it carries the line number, so the fault is reported at that line.
            buildContext.error(new LocationImpl(path, e.getLineNumber()), "Malformed model file: {0}", e.getMessage());
        }
        catch (SAXException | IOException | ParserConfigurationException e)
        {
            buildContext.error(location, "Cannot read the model file: {0}", e.getMessage());
        }
        return buildContext.popErrorCount() == 0 ? handler.model : null;
    }

    /** An element being read, with the model object made for it (null when it is skipped). */
    private static class Frame
    {
        final String element;
        final Object object;
        /**
         * Comes from the element's name attribute. An item uses it as its key within its
         * annotation group.
         */
        final String name;
        /** The names declared inside it so far. */
        final Set<String> names = new HashSet<String>();
        /**
         * Text collects across calls because SAX may deliver an element's characters in several
         * chunks.
         */
        final StringBuilder text = new StringBuilder();

        Frame(String element, Object object, String name)
        {
            this.element = element;
            this.object = object;
            this.name = name;
        }
    }

    /** An annotation group being read, on its owner. */
    private static class Group
    {
        /**
         * The annotated object that receives the group's items.
         */
        final Annotations owner;
        final String name;

        Group(Annotations owner, String name)
        {
            this.owner = owner;
            this.name = name;
        }
    }

    private static class Handler extends DefaultHandler
    {
        private final String path;
        private final BuildContext buildContext;
        private final Deque<Frame> frames = new ArrayDeque<Frame>();
        /**
         * The parser hands over the locator before the first element; every location takes its
         * line number from it.
         */
        private Locator locator;
        /**
         * Set when the model element is created. Entities, views and services are allowed only
         * inside model, so it is non-null when they are added to it.
         */
        private ModelImpl model;

        Handler(String path, BuildContext buildContext)
        {
            this.path = path;
            this.buildContext = buildContext;
            // The bottom frame has the element "" and a non-null object, so the document element
            // is checked against the "" entry instead of being skipped.
            frames.push(new Frame("", "", null));
        }

        public void setDocumentLocator(Locator locator)
        {
            this.locator = locator;
        }

        public void startElement(String uri, String localName, String element, Attributes attributes)
        {
            Frame parent = frames.peek();
            Location location = new LocationImpl(path, locator.getLineNumber());
            Object object = null;
            // The content of an element that was not understood is skipped.
            if (parent.object != null)
            {
                // Inside an annotation the parent object is a Group, which is not an Annotations,
                // so a nested annotation is refused.
                boolean allowed = element.equals("annotation") ? parent.object instanceof Annotations
                    : CHILDREN.getOrDefault(parent.element, Collections.<String>emptySet()).contains(element);
                if (allowed)
                    object = create(element, parent, attributes, location);
                else
                    buildContext.error(location, parent.element.isEmpty() ? "Unknown element <{0}>: the root is <model>"
                        : "Unknown element <{0}> in <{1}>", element, parent.element);
            }
            // A frame is pushed even for a skipped or failed element, so every endElement pop
            // matches its start.
            frames.push(new Frame(element, object, attributes.getValue("name")));
        }

        public void characters(char[] ch, int start, int length)
        {
            // The text goes to the innermost frame; only items make use of it.
            frames.peek().text.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String element)
        {
            Frame frame = frames.pop();
            if (element.equals("item") && frame.object != null)
            {
                Group group = (Group) frame.object;
                // The item's trimmed text is stored under the item's name in the group's name on
                // the owner.
                group.owner.setAnnotationItem(group.name, frame.name, frame.text.toString().trim());
            }
        }

        /**
         * Makes the model object for an element and adds it to its parent's.
         *
         * @return the object, or null after reporting a fault
         */
        private Object create(String element, Frame parent, Attributes attributes, Location location)
        {
            String name = attributes.getValue("name");
            String type = attributes.getValue("type");
            // The name is checked before the type, so an element missing both reports only the
            // name. For example, <source name="s"/> reports a missing type.
            String missing = name == null && !NAMELESS.contains(element) ? "name" : type == null && TYPED.contains(element) ? "type" : null;
            if (missing != null)
            {
                buildContext.error(location, "The element <{0}> has no {1}", element, missing);
                return null;
            }
            // Annotations and parameters have names of their own kind; all else inside an element
            // shares one set of names.
            String kind = element.equals("annotation") || element.equals("param") ? element : "";
            // The name is recorded before the object is built, so it stays taken even when
            // building fails later. A duplicate is skipped along with everything inside it.
            if (name != null && !parent.names.add(kind + ":" + name))
            {
                buildContext.error(location, "Duplicate name \"{0}\" in <{1}>", name, parent.element);
                return null;
            }
            Object owner = parent.object;
            switch (element)
            {
                case "model":
                    return model = new ModelImpl(location, name);
                case "entity":
                case "view":
                    StructuredTypeImpl structuredType = element.equals("view") ? new ViewImpl(location, name)
                        : new EntityImpl(location, name, !"false".equals(attributes.getValue("persistent")));
                    model.addStructuredType(structuredType);
                    return structuredType;
                case "service":
                    ServiceImpl service = new ServiceImpl(location, name);
                    model.addService(service);
                    return service;
                case "function":
                    FunctionImpl function = new FunctionImpl(location, name, attributes.getValue("returns"));
                    ((ServiceImpl) owner).addFunction(function);
                    return function;
                case "param":
                    ParameterImpl parameter = new ParameterImpl(location, name, type);
                    // A parameter goes to its owner when that owner is a filter; otherwise the
                    // owner is cast to FunctionImpl.
                    if (owner instanceof FilterImpl)
                        ((FilterImpl) owner).addParameter(parameter);
                    else
                        ((FunctionImpl) owner).addParameter(parameter);
                    return parameter;
                case "id":
                case "property":
                    // The view's children table has no id, so only property elements reach this
                    // branch for a view, and each becomes a source property.
                    if (owner instanceof ViewImpl)
                        return addChild(owner, new SourcePropertyImpl(location, name, type, attributes.getValue("source")));
                    DataPropertyImpl property = newDataProperty(element.equals("id"), location, name, type, attributes);
                    // A null property leaves the frame's object null, so its style and annotations
                    // are skipped.
                    return property == null ? null : addChild(owner, property);
                case "method":
                    return addChild(owner, new MethodImpl(location, name, attributes.getValue("returns"), attributes.getValue("body")));
                case "criteria-filter":
                    return addChild(owner, new CriteriaFilterImpl(location, name, attributes.getValue("criteria"),
                        attributes.getValue("order")));
                case "passthrough-filter":
                    return addChild(owner, new PassthroughFilterImpl(location, name, attributes.getValue("query")));
                case "variant":
                    return addChild(owner, new VariantImpl(location, name, attributes.getValue("selector")));
                case "source":
                    // Boolean.parseBoolean gives true only for "true" in any case; an absent root
                    // attribute means false.
                    return addChild(owner, new SourceImpl(location, name, type, Boolean.parseBoolean(attributes.getValue("root")),
                        attributes.getValue("filter"), attributes.getValue("index")));
                case "style":
                    StyleImpl style = new StyleImpl(location);
                    ((PropertyImpl) owner).setStyle(style);
                    return style;
                case "message":
                    LocalizeableStyleMessageImpl message = new LocalizeableStyleMessageImpl(attributes.getValue("bundle"),
                        attributes.getValue("key"));
                    ((StyleImpl) owner).addMessage(name, message);
                    return message;
                case "validation":
                    ValidationImpl validation = new ValidationImpl(location, attributes.getValue("bundle"), attributes.getValue("key"),
                        attributes.getValue("condition"));
                    ((StyleImpl) owner).addValidation(validation);
                    return validation;
                case "annotation":
                    // The group becomes the frame's object, which is how items below it find their
                    // owner and group name.
                    return new Group((Annotations) owner, name);
                default: // item, of the group of its parent
                    // An item's frame carries its parent's group, and endElement reads the item
                    // from it.
                    return owner;
            }
        }

        private Object addChild(Object owner, StructuredTypeChild child)
        {
            ((StructuredTypeImpl) owner).addChild(child);
            return child;
        }

        /**
         * @return the property, or null after reporting a bad length or cardinality
         */
        private DataPropertyImpl newDataProperty(boolean id, Location location, String name, String type, Attributes attributes)
        {
            String length = attributes.getValue("length");
            String cardinality = attributes.getValue("cardinality");
            try
            {
                // A missing length gives 0; surrounding whitespace is trimmed before parsing.
                int n = length == null ? 0 : Integer.parseInt(length.trim());
                AssociationCardinality c = cardinality == null ? null
                    : AssociationCardinality.valueOf(cardinality.trim().toUpperCase().replace('-', '_'));
                // These flags are false unless the attribute is "true" in some case.
                boolean optional = Boolean.parseBoolean(attributes.getValue("optional"));
                boolean unique = Boolean.parseBoolean(attributes.getValue("unique"));
                boolean version = Boolean.parseBoolean(attributes.getValue("version"));
                String mappedBy = attributes.getValue("mapped-by");
                String expression = attributes.getValue("expression");
                String guard = attributes.getValue("guard");
                return id ? new IdPropertyImpl(location, name, type, n, optional, unique, version, c, mappedBy, expression, guard)
                    : new DataPropertyImpl(location, name, type, n, optional, unique, version, c, mappedBy, expression, guard);
            }
            catch (IllegalArgumentException e)
            {
                // NumberFormatException is a subclass of IllegalArgumentException, so this one
                // catch covers both a bad length and a bad cardinality.
                buildContext.error(location, "Bad length \"{0}\" or cardinality \"{1}\" of \"{2}\": the length is a number, the "
                    + "cardinality one of one-to-one, one-to-many, many-to-one, many-to-many", length, cardinality, name);
                return null;
            }
        }
    }
}
