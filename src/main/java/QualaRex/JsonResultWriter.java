package QualaRex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Пишет результат в формате JSON
 */
public class JsonResultWriter extends JsonResponseWriter
                              implements RecordWriter2
{
    /**
     * The response is a JavaScript callback call wrapping a JSON object, hence this content type.
     */
    public static final String CONTENT_TYPE = "application/javascript";

    // Готовый документ (может быть null)
    public AttributeItem document = null;

    // Тип выводимых строк
    private OperationInfo rowType = null;

    // Флаг того, что в ответе разрешены все имена полей
    private boolean wildcard = false;

    // Список имен атрибутов
    private Vector columnNames = new Vector();

    // Типы атрибутов по имени
    private Hashtable columnTypes = new Hashtable();

    // Флаг первой строки
    private boolean first = true;

    // Флаг того, что начало вызова функции обратного вызова уже выведено
    private boolean opened = false;


    /**
     * Вызывается при готовности новой строки
     * @throws FunctionException
     */
    @Override
    public void process(RequestContext state, AttributeItem item)
        throws FunctionException
    {
        // Rows are joined by commas. The first flag is cleared only after a row has been written.
        if (!first)
            buffer.append(",");
        buffer.append("[");

        // Если разрешены все поля - добавляем недостающие атрибуты из записи
        if (wildcard)
        {
            // With a wildcard, attributes not seen before are appended in first-seen order.
            // Earlier rows were already written with fewer columns, and the column list is printed
            // only at the end.
            Vector list = item.searchItems((String) null, false);
            for (int i = 0; i < list.size(); i++)
            {
                if (!columnNames.contains(list.get(i)))
                    columnNames.add(list.get(i));
            }
        }

        // Пишем строку массивом
        for (int i = 0; i < columnNames.size(); i++)
        {
            if (i > 0)
                buffer.append(",");
            buffer.append("\"");
            // Values are written as quoted, escaped strings whatever the column type.
            buffer.append(escape(item.getAttribute((String) columnNames.get(i))));
            buffer.append("\"");
        }
        buffer.append("]");

        first = false;

        // Пишем
        flushResponse(state);
    }

    /**
     * Вызывается в начале ответа (до всех строк)
     * @throws FunctionException
     */
    @Override
    public void writeEnd(RequestContext state)
        throws FunctionException
    {
        // Если нет готового документа - берем его из состояния
        if (document == null)
        {
            document = state.getElement();
        }

        // Row metadata comes from the top stack entry when there is one. Otherwise it is looked up
        // by the document's _opname value.
        if (state.state.stack.size() > 0)
        {
            ResourceEntry entry = (ResourceEntry) state.state.stack.peek();
            if (entry != null)
                rowType = entry.getPage();
        }
        else
        {
            String opName = document.getFirstValue("_opname", false);
            if (opName != null)
                rowType = (OperationInfo) state.state.operations.get(opName);
        }

        // Получаем формат колонок
        loadColumnMetadata();

        // Выводим вызов функции обратного вызова и начало массива данных:
        // callback({"data":[
        buffer.append(callbackIdentifier(state.state.callbackName));
        // Opens the object and data array. Rows, then writeStart, close them as ]... })
        buffer.append("({\"data\":[");
        opened = true;
    }

    /**
     * Вызывается при завершении - когда весь ответ пройден
     * @throws FunctionException
     */
    @Override
    public void writeStart(RequestContext state)
        throws FunctionException
    {
        // After writeError closed the data call there is nothing left to close.
        if (!opened)
            return;
        // ],"columnnames":["col1","col2"],"columntypes":["col1type","col2type"]})
        buffer.append("],");

        buffer.append("\"columnnames\":[");
        for (int i = 0; i < columnNames.size(); i++)
        {
            if (i > 0)
                buffer.append(",");
            buffer.append("\"");
            buffer.append(escape(columnNames.get(i).toString()));
            buffer.append("\"");
        }
        buffer.append("],\"columntypes\":[");
        for (int i = 0; i < columnNames.size(); i++)
        {
            if (i > 0)
                buffer.append(",");
            // Columns without a known type are reported as "string".
            String value = "string";
            String key = (String) columnNames.get(i);
            if (columnTypes.containsKey(key))
                value = (String) columnTypes.get(key);
            buffer.append("\"");
            buffer.append(escape(value));
            buffer.append("\"");
        }
        buffer.append("]})");

        // Пишем
        flushResponse(state);
    }

    /**
     * Вызывается при возникновении ошибки
     * @param error возникшая ошибка
     * @throws FunctionException
     */
    @Override
    public void writeError(RequestContext state, FunctionException error)
        throws FunctionException
    {
        // The error body is wrapped in the same callback call as a normal response.
        // If the data call is already open, it is closed first so the output stays balanced.
        if (opened)
        {
            buffer.append("]});");
            opened = false;
        }
        buffer.append(callbackIdentifier(state.state.callbackName));
        buffer.append("(");
        super.writeError(state, error);
        buffer.append(")");
        flushResponse(state);
    }

    /**
     * Оставляет в имени функции обратного вызова только символы идентификатора и точки
     */
    private static String callbackIdentifier(String name)
    {
        // A null name stays null. Otherwise every character that is not a letter, digit, _, $ or .
        // is dropped, e.g. "cb(1);" becomes "cb1".
        if (name == null)
            return null;
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.')
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Загружает имена и типы колонок из описания операции и документа
     */
    private void loadColumnMetadata()
        throws FunctionException
    {
        // No row type means no columns: rows come out as empty arrays unless the wildcard is set
        // elsewhere.
        if (rowType == null)
            return;
        // Выбираем тот список, в котором лежат метаданные типов полей
        Vector columns = new Vector();   // Набор метаданных, из которых формируются типы полей
        // A non-empty attributes list takes priority over outputs.
        if (rowType.attributes != null && rowType.attributes.size() > 0)
            columns = rowType.attributes;
        else if (rowType.outputs != null)
            columns = rowType.outputs;
        // Собираем имена и типы колонок
        for (int i = 0; i < columns.size(); i++)
        {
            MethodDefinition col = (MethodDefinition) columns.get(i);
            // Names are lower-cased, so lookups in columnTypes use lower-case keys. A "*" column
            // turns on the wildcard and is not listed.
            String name = col.name.toLowerCase();
            if (name.equals("*"))
                wildcard = true;
            else
            {
                columnNames.add(name);
                if (col.dataType != null && col.dataType.length() > 0)
                    columnTypes.put(name, col.dataType);
            }
        }
        // Типы полей могут быть переданы на уровне документа
        if (document.getChildList().size() > 0)
        {
            AttributeItem child = (AttributeItem) document.getChildList().elementAt(0);
            // Извлекаем только по метке типа
            Vector keys = child.findValues("prov:*@type");
            if (keys.size() > 0)
            {
                // Typed values on the first child replace the column list built from metadata.
                // Types already found are kept.
                columnNames.clear();
                for (int i = 0; i < keys.size(); i++)
                {
                    String name = (String) keys.elementAt(i);
                    // Strips 5 characters from each end, e.g. "prov:name@type" becomes "name".
                    name = name.substring(5, name.length() - 5);
                    columnNames.add(name);
                    // Добавляем тип поля, если он ещё не задан
                    if (!columnTypes.containsKey(name))
                        columnTypes.put(name, child.getAttribute((String) keys.elementAt(i)));
                }
            }
        }
    }
}
