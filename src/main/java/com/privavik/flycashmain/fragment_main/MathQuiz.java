/*
 * Runs a 15-question addition and subtraction quiz with small random numbers. Each submitted
 * answer is checked and reported in a dialog, and dismissing that dialog shows the next question
 * and starts a wait. Only when the wait ends are 5 points added or 20 taken away and the button
 * reset. The button text acts as the gate, so submits are ignored while waiting and after the last
 * question.
 */
package com.privavik.flycashmain.fragment_main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.startapp.sdk.adsbase.StartAppAd;
import com.privavik.flycashmain.MainActivity;
import com.privavik.flycashmain.R;
import com.privavik.flycashmain.plugins.SessionManager;

import java.util.Random;

public class MathQuiz extends Fragment {
    TextView txt_correct,txt_wrong,txt_status,txt_question;
    EditText input;
    Button btn_submit;
    /**
     * Answer to the question on screen, set as a side effect of getQuestion.
     */
    int main_result;
    CountDownTimer countDownTimer;
    AlertDialog.Builder alertDialog;
    TextView txt_heading;
    SessionManager USER;
    /**
     * Wait length in seconds, reloaded from the session before each count down.
     */
    int count_down_time;
    int wrong=0, correct=0;
    /**
     * Number of the question on screen: 1 after the first setNextQuestion, and 15 on the last.
     */
    int ques_number=0;

    public MathQuiz() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_math_quiz, container, false);

        USER=new SessionManager(requireContext());
        txt_heading=view.findViewById(R.id.txt_heading);
        txt_correct=view.findViewById(R.id.txt_correct);
        txt_wrong=view.findViewById(R.id.txt_wrong);
        txt_status=view.findViewById(R.id.txt_status);
        txt_question=view.findViewById(R.id.txt_question);
        input=view.findViewById(R.id.result);
        btn_submit=view.findViewById(R.id.btn_submit);

        txt_heading.setText("This is simple math quiz system. You will find 15 math question hare. " +
                "Give answers all of them and win points as reward. For a correct answer you will earn 5 " +
                "points. For a wrong answer you will loss 20 points.");


        // Shows question 1 and sets main_result before any submit can happen.
        setNextQuestion();


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other text, such as the running wait or "Quiz Finished!", makes the click do
                // nothing.
                if (btn_submit.getText().toString().equals("Submit")) {
                    String result = input.getText().toString();

                    try {
                        // Sums and differences of numbers from 0 to 19 never exceed 38, so larger
                        // entries are rejected without counting as wrong. An empty or non-numeric
                        // entry makes parseInt throw, and the catch below handles it.
                        if (Integer.parseInt(result)>40){
                            input.setError("Enter Result correctly! ");
                        }else if (Integer.parseInt(result) == main_result) {
                            correct++;
                            // Points are not changed here; the party icon tells the dialog's OK
                            // button to award them after the wait.
                            alert("Congratulations!", "You earned 5 points. ", R.drawable.imoji_party);
                        } else {
                            wrong++;
                            alert("Attention!", "You lost 20 points. ", R.drawable.imoji_lost);

                        }
                    } catch (Exception e) {
                        input.setError("Please enter a valid number.");
                    }
                }
            }
        });


        // Add the callback to the fragment
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* Enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                ((MainActivity)requireActivity()).start_fragment(new Home());
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);


        return view;
    }

    /**
     * Picks + or - and two numbers from 0 to 19. For subtraction the larger number goes first so
     * the answer is never negative: 7 and 12 give "12 - 7" with main_result 5, and equal numbers
     * take the else branch and give 0.
     */
    private String getQuestion() {
        String question=null;
        ((MainActivity)requireActivity()).isOnline();
        String[] operatorsArray = {"+", "-"};
        String operator = operatorsArray[new Random().nextInt(operatorsArray.length)];
        int num1 = new Random().nextInt(20);
        int num2 = new Random().nextInt(20);

        if (operator.equals("+")) {
            main_result = num1 + num2;
            question = "What is the result of \n" + num1 + " + " + num2 + "?";
        } else if (operator.equals("-")) {
            if (num1 > num2) {
                main_result=num1 - num2;
                question = "What is the result of \n" + num1 + " - " + num2 + "?";
            } else {
                 main_result=num2 - num1;
                question = "What is the result of \n" + num2 + " - " + num1 + "?";
            }
        }
        return question;
    }

    /**
     * The icon id doubles as the outcome: the party icon starts a rewarding wait, and the thinking
     * icon, used for the finish notice, starts nothing. Any other icon starts a penalising wait.
     */
    private void alert(String t,String m,int i){
        alertDialog=new AlertDialog.Builder(requireContext());
        alertDialog.setIcon(i);
        alertDialog.setTitle(t);
        alertDialog.setMessage(m);
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // count down timer start
                if (i==R.drawable.imoji_party) {
                    start_count_down(true);
                } else if (i!=R.drawable.imoji_thinking) {
                    start_count_down(false);
                }
            }
        });
        alertDialog.create().show();
    }

    private void start_count_down(boolean increment_point) {

        // Checked before setNextQuestion increments, so answering question 15 brings the finish
        // notice instead of a 16th question. Answering question 14 leaves ques_number at 14, so
        // question 15 is shown. finished is captured for onFinish.
        int max_question=15;
        final boolean finished = ques_number==max_question;
        if (ques_number==max_question){
            alert("Quiz Finished!","You have answered all the questions. ",R.drawable.imoji_thinking);
        }else{
            setNextQuestion();
        }

        count_down_time=USER.getMathquizSleep();
        final int[] count_down=new int[]{count_down_time};

        btn_submit.setText("Wait for next ("+count_down[0]+")");

            // Ads show when the counter is 5, 10, 15, 20, 25, 35, 45, 55 or 65 below its start, so
            // a short wait reaches only the first few offsets.
            countDownTimer = new CountDownTimer(count_down_time * 1000, 1000) {

                public void onTick(long millisUntilFinished) {
                    count_down[0]--;
                    btn_submit.setText("Wait for next (" + count_down[0] + ")");

                    // *********** Ad Code ****************
                    try {
                        if (count_down[0] ==(count_down_time-5)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-10)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-15)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-20)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-25)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-35)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-45)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-55)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-65)){
                            StartAppAd.showAd(requireContext());
                        }


                    }catch (Exception e){
                        Log.d("NAZAPP",e.toString());
                    }
                    //************ Ad Code Finish ****************
                }

                // The point change for the answer is applied only here, after the full wait; if
                // the timer never finishes, no points move. After the last question the button
                // reads "Quiz Finished!", which no click branch accepts.
                public void onFinish() {
                    btn_submit.setText(finished ? "Quiz Finished!" : "Submit");
                    if (increment_point){
                        USER.addPoints("5");
                    }else{
                        USER.addPoints("-20");
                    }
                }
            }.start();

    }

    /**
     * getQuestion runs twice here. The second call replaces both the text and main_result, so the
     * question shown and the stored answer still agree. The counters already include the answer
     * just given, because they are incremented before its dialog.
     */
    private void setNextQuestion() {
        ques_number++;
        txt_question.setText(getQuestion());
        txt_wrong.setText("Wrong answer: "+wrong);
        txt_correct.setText("Correct answer: "+correct);
        txt_status.setText("Total question: "+ques_number+"/15");
        txt_question.setText(getQuestion());
    }
}
