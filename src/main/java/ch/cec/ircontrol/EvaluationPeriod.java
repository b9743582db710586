package ch.cec.ircontrol;

import android.widget.RelativeLayout;

public class EvaluationPeriod
{

	public static boolean isEvaluationActive()
	{return false;}


	public static int getDaysLeft()
	{return 99;}


	public static boolean isCompatible(RelativeLayout layout)
	{return true;}

}
