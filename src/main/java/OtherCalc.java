/*
 * Builds a secondary screen with three small calculators: square root, factorial and integer
 * power. Each result StringItem acts as a button whose default command comes back to
 * commandAction, which finds the pressed item by reference, parses that calculator's text fields
 * and writes either the result or an error text into the same item. init must run before show,
 * because show needs the stored midlet reference. The form's screen commands are the midlet's own
 * Command objects and are handled by the midlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class OtherCalc implements ItemCommandListener
{
    private Form form;

    private TextField rootField; //Корень
    private TextField factorialField; //Факториал
    private TextField baseField; //Возведение числа X в степень
    private TextField exponentField;

    private StringItem rootResult; //Корень
    private StringItem factorialResult; //Результат факториала
    private StringItem powerResult; //Возведение числа X в степень

    private x2main midlet;

    private Command calcCommand;

    public final void init(x2main midletInstance)
    {
        form = new Form("Другое");

        /* Корень */
        rootField = new TextField("Корень квадратный:", "", 8, TextField.DECIMAL);
        /* Факториал */
        factorialField = new TextField("Факториал:", "", 3, TextField.NUMERIC);
        /* Возведение числа X в степень */
        baseField = new TextField("Возведение в степень, основание:", "", 6, TextField.DECIMAL);
        // The NUMERIC constraint accepts an optional leading minus sign, so a negative exponent
        // can reach commandAction, which rejects it there. The two-character limit keeps the
        // exponent at 99 or less.
        exponentField = new TextField("Показатель степени:", "", 2, TextField.NUMERIC);
        /* Результаты */
        rootResult = new StringItem("Результат: ", "", Item.BUTTON);
        factorialResult = new StringItem("Результат: ", "", Item.BUTTON);
        powerResult = new StringItem("Результат: ", "", Item.BUTTON);
        // One ITEM command is shared by all three buttons, so commandAction tells the calculators
        // apart by the item, not by the command.
        calcCommand = new Command("Вычислить", Command.ITEM, 1);
        rootResult.setDefaultCommand(calcCommand); rootResult.setItemCommandListener(this);
        factorialResult.setDefaultCommand(calcCommand); factorialResult.setItemCommandListener(this);
        powerResult.setDefaultCommand(calcCommand); powerResult.setItemCommandListener(this);

        // The append order sets the on-screen layout: each result button sits directly below its
        // own input fields.
        form.append(rootField);
        form.append(rootResult);
        form.append(factorialField);
        form.append(factorialResult);
        form.append(baseField);
        form.append(exponentField);
        form.append(powerResult);

        // These are the midlet's own Command instances, so its identity checks in commandAction
        // match them. Back returns to the main form.
        form.addCommand(midletInstance.cmdAbout);
        form.addCommand(midletInstance.cmdExit);
        form.addCommand(midletInstance.cmdBack);
        form.setCommandListener(midletInstance);

        midlet = midletInstance;
    }

    /* Рекурсивный факториал; -1 при недопустимом аргументе */
    private long factorial(int value)
    {
        // 20! = 2432902008176640000 still fits in a long, but 21! would overflow, hence the cap.
        // -1 cannot be a real result because every valid factorial is at least 1. Example:
        // factorial(3) = 3*2*1*1 = 6.
        if ((value > 20) || (value < 0))
            return -1;
        else if (value == 0)
            return 1;
        else
            return value * factorial(value-1);
    }

    /**
     * Multiplies base by itself exponent times, with recursion depth equal to exponent. Any
     * exponent of zero or below yields 1. Example: power(2, 3) = 2*2*2*1 = 8.
     */
    private double power(double base, int exponent)
    {
        if (exponent > 0)
            return base * power(base, exponent-1);
        else
            return 1;
    }

    public final void commandAction(Command c, Item i)
    {
        if (i == rootResult)
        {
            try
            {
                // Empty or malformed text throws NumberFormatException and shows the error text. A
                // negative number gives NaN from sqrt, which x2main.toString prints as "NaN",
                // since (int)NaN is 0 and 0 != NaN.
                rootResult.setText(x2main.toString(Math.sqrt(Double.parseDouble(rootField.getString()))));
            }
            catch (Exception e)
            {
                rootResult.setText("Ошибка");
            }
        }
        else
        if (i == factorialResult)
        {
            long result;
            try
            {
                // A return value of -1 means the input was out of range (below 0 or above 20), and
                // it is shown as an error rather than as a number.
                if ((result = factorial(Integer.parseInt(factorialField.getString()))) != -1)
                    factorialResult.setText(Long.toString(result));
                else
                    factorialResult.setText("Ошибка");
            }
            catch (Exception e)
            {
                factorialResult.setText("Ошибка");
            }
        }
        else
        if (i == powerResult)
        {
            int exponent;
            try
            {
                // The exponent is parsed and checked before the base. A parse failure in either
                // field ends up in the catch below.
                if ((exponent = Integer.parseInt(exponentField.getString())) >= 0)
                {
                    // Uses Double.toString, not x2main.toString, so whole results keep their
                    // decimal part; for example, base 2 with exponent 0 shows "1.0".
                    powerResult.setText(Double.toString(power(Double.parseDouble(baseField.getString()), exponent)));
                }
                else
                {
                    powerResult.setText("Показатель меньше 0!");
                }
            }
            catch (Exception e)
            {
                powerResult.setText("Ошибка");
            }
        }
    }

    public final void show()
    {
        Display.getDisplay(midlet).setCurrent(form);
    }
}
