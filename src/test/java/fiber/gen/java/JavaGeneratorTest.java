/*
 * Generates Java from the inline MODEL and checks fragments of the written files. generate loads
 * the model afresh, runs JavaGenerator into a new temporary folder and reads back one file from
 * the lib package directory as UTF-8. assertContains reports each missing fragment together with
 * the whole text. The tests cover camel-casing of hyphenated names, the translation of expressions
 * and built-in functions, BeanInfo setters and assembler queries. They also check that a broken
 * template leaves no output file and that class generators made without arguments can be
 * configured later through setters.
 */
package fiber.gen.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fiber.core.api.Model;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.xml.FmlModelLoader;
import fiber.gen.java.bean.JavaBeanGenerator;
import fiber.gen.java.service.JavaServiceGenerator;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Generates the Java of a small model and checks the written text.
 */
public class JavaGeneratorTest {

    /**
     * The Package annotation puts every class in lib, and GenerateAssembler gives Book an
     * assembler. Hyphenated names such as first-name, main-author, net-of and rate-in let the
     * tests check their camel-case Java forms. vat, total, span and tagged are derived by
     * expressions, and the filters exercise criteria and jpql: passthrough queries.
     */
    private static final String MODEL = "<model name='Lib'><annotation name='JavaGeneration'><item name='Package'>lib</item></annotation>"
        + "<entity name='Author'><id name='id' type='long'/><property name='first-name' type='string' length='40'/>"
        + "<property name='books' type='Book[]' mapped-by='main-author'/></entity>"
        + "<entity name='Book'><annotation name='JavaGeneration'><item name='GenerateAssembler'>true</item></annotation>"
        + "<id name='id' type='long'/><property name='sub-title' type='string'/><property name='x-coord' type='int'/>"
        + "<property name='price' type='double'/><property name='prices' type='double[]'/><property name='counts' type='int[]'/>"
        + "<property name='tags' type='string[]'/><property name='main-author' type='Author'/>"
        + "<property name='vat' type='double' expression='this.net-of(price, 20)'/>"
        + "<property name='total' type='double' expression='sum(prices) + avg(counts) + abs(-price)'/>"
        + "<property name='span' type='int' expression='max(counts) - min(counts) + sum(counts) + count(tags) + size(prices)'/>"
        + "<property name='tagged' type='boolean' expression='contains(tags, &quot;new&quot;)'/>"
        + "<method name='net-of' returns='double' body='base * rate-in / 100'><param name='base' type='double'/>"
        + "<param name='rate-in' type='double'/></method>"
        + "<criteria-filter name='cheap' criteria='lessThan(price, max-price) &amp;&amp; like(sub-title, pattern)' order='ascending(x-coord)'>"
        + "<param name='max-price' type='double'/><param name='pattern' type='string'/></criteria-filter>"
        + "<passthrough-filter name='byAuthor' query='jpql:select b from Book b where b.mainAuthor.firstName = :who'>"
        + "<param name='who' type='string'/></passthrough-filter></entity>"
        + "<service name='Shelf'><function name='count' returns='int'/></service></model>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Model load() {
        // load never calls resolve, so each generator gets the model exactly as loaded.
        return new FmlModelLoader().loadModel(new StringReader(MODEL), new LocationImpl("lib.xml"), new BuildContextImpl());
    }

    private String generate(String file) throws Exception {
        Model model = load();
        File out = tmp.newFolder();
        // The generator must report success before the file is read; the path starts with lib
        // because of the model's Package item.
        assertTrue(new JavaGenerator(model).generate(out.getPath(), null));
        return new String(Files.readAllBytes(new File(out, "lib/" + file).toPath()), "UTF-8");
    }

    private static void assertContains(String text, String... parts) {
        // Each fragment is checked on its own, and the failure message carries the fragment
        // followed by the full generated text.
        for (String part : parts)
            assertTrue(part + " in\n" + text, text.contains(part));
    }

    @Test
    public void mapsThePropertiesOnTheGettersUnderTheirJavaNames() throws Exception {
        // Fields are the camel-cased name with an underscore prefix. length='40' becomes
        // @Column(length=40, nullable=false) on the getter, and mapped-by='main-author' becomes
        // mappedBy="mainAuthor".
        assertContains(generate("_Super_Author.java"), "    private String _firstName;\n\n    private List<Book> _books;\n\n    @Id\n",
            "    @Column(length=40, nullable=false)\n    public String getFirstName()\n",
            "    public void setFirstName(String firstName)\n    {\n        this._firstName = firstName;",
            "mappedBy=\"mainAuthor\")\n    public List<Book> getBooks()");
        // vat is computed from an expression, so its getter is marked @Transient instead of being
        // mapped to a column.
        assertContains(generate("_Super_Book.java"), "    @Transient\n    public double getVat()\n");
    }

    @Test
    public void writesTheMethodsAndTheBuiltInFunctionsAsJava() throws Exception {
        // Worked case: net-of(price, 20) becomes this.netOf(getPrice(), ((double) 20)), with the
        // integer literal cast to the double parameter type. sum and avg run over streams, and avg
        // yields Double.NaN for an empty list. max and min go through Collections, which explains
        // the required import. count and size both become size().
        assertContains(generate("_Super_Book.java"), "return this.netOf(getPrice(), ((double) 20));",
            "    public double netOf(double base, double rateIn)\n    {\n        return (base * rateIn) / ((double) 100);\n    }",
            "return (getPrices().stream().mapToDouble(Number::doubleValue).sum() + getCounts().stream()"
                + ".mapToDouble(Number::doubleValue).average().orElse(Double.NaN)) + Math.abs(-getPrice());",
            "return (((Collections.max(getCounts()) - Collections.min(getCounts())) + getCounts().stream()"
                + ".mapToInt(Number::intValue).sum()) + getTags().size()) + getPrices().size();",
            "return getTags().contains(\"new\");", "import java.util.Collections;");
    }

    @Test
    public void beanInfoGivesADerivedPropertyNoSetter() throws Exception {
        // x-coord keeps a setter, while the derived vat is described with a null setter name,
        // making it read-only in the BeanInfo.
        assertContains(generate("BookBeanInfo.java"), "new PropertyDescriptor(\"xCoord\", Book.class, \"getXCoord\", \"setXCoord\"),",
            "new PropertyDescriptor(\"vat\", Book.class, \"getVat\", null),");
    }

    @Test
    public void aFailedTemplateLeavesNoPartialFile() throws Exception {
        Model model = load();
        File templates = tmp.newFolder();
        File out = tmp.newFolder();
        // Both super-class templates are overwritten with one that references the undefined
        // ${nope}, so rendering fails for both the bean and the service generator.
        for (String name : new String[] {"JavaBeanSuper.ftl", "JavaServiceSuper.ftl"})
            Files.write(new File(templates, name).toPath(), "class ${nope}".getBytes("UTF-8"));
        JavaBeanGenerator beans = new JavaBeanGenerator(model, model.getEntity("Author"));
        beans.setTemplatePath(templates.getPath());
        assertFalse(beans.generate(out.getPath()));
        JavaServiceGenerator services = new JavaServiceGenerator(model, model.getService("Shelf"));
        services.setTemplatePath(templates.getPath());
        assertFalse(services.generate(out.getPath()));
        // The expected empty array requires lib to exist but hold no file; a null list would also
        // fail. So neither failed generator may leave a partial file.
        assertArrayEquals(new String[0], new File(out, "lib").list());
    }

    @Test
    public void classGeneratorsMadeWithoutArgumentsTakeTheModelLater() throws Exception {
        Model model = load();
        File out = tmp.newFolder();
        // A generator built without arguments needs its model, entity or service, file name and
        // inline template set before generate is called.
        JavaClassGenerator bean = new JavaClassGenerator();
        bean.setModel(model);
        bean.setEntity(model.getEntity("Author"));
        bean.setFilename("Author.txt");
        bean.setTemplateSource("${util.formatSuperName(entity.name)}");
        assertTrue(bean.generate(out.getPath()));
        JavaServiceClassGenerator service = new JavaServiceClassGenerator();
        service.setModel(model);
        service.setService(model.getService("Shelf"));
        service.setFilename("Shelf.txt");
        service.setTemplateSource("${util.formatSuperName(service.name)}");
        assertTrue(service.generate(out.getPath()));
        // Output lands under Lib, the model's name, and formatSuperName puts _Super_ in front of
        // the given name.
        assertEquals("_Super_Author _Super_Shelf", new String(Files.readAllBytes(new File(out, "Lib/Author.txt").toPath()), "UTF-8")
            + " " + new String(Files.readAllBytes(new File(out, "Lib/Shelf.txt").toPath()), "UTF-8"));
    }

    @Test
    public void assemblerFillsAndCountsByEachFilter() throws Exception {
        // lessThan becomes <, like stays like, and max-price becomes :maxPrice; ascending(x-coord)
        // is written as Book_alias.XCoord asc.
        String where = " from Book Book_alias where Book_alias.price < :maxPrice and Book_alias.subTitle like :pattern";
        // PARAMETERS keeps the declared parameter order, so bind can find the argument for a
        // parameter by its index in that list. The jpql: prefix is stripped, the count query swaps
        // the select list for count(b), and a null filterName falls back to fill().
        assertContains(generate("BookAssembler.java"),
            "QUERIES.put(\"cheap\", \"select Book_alias" + where + " order by Book_alias.XCoord asc\");",
            "COUNT_QUERIES.put(\"cheap\", \"select count(Book_alias)" + where + "\");",
            "PARAMETERS.put(\"cheap\", Arrays.asList(\"maxPrice\", \"pattern\"));",
            "QUERIES.put(\"byAuthor\", \"select b from Book b where b.mainAuthor.firstName = :who\");",
            "COUNT_QUERIES.put(\"byAuthor\", \"select count(b) from Book b where b.mainAuthor.firstName = :who\");",
            "if (filterName == null)\n            return fill();\n        return bind(entityManager.createQuery(QUERIES.get(filterName), Book.class), filterName, args)",
            "bind(entityManager.createQuery(COUNT_QUERIES.get(filterName)), filterName, args).getSingleResult()",
            "query.setParameter(parameter.getName(), args[PARAMETERS.get(filterName).indexOf(parameter.getName())]);");
    }
}
