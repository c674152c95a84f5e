/*
 * Collects a new material record and its supplier details, then posts it to the server. Creation
 * binds the views and requests the material types. Picking a type stores typeId, clears unitId and
 * loads that type's units; picking a unit stores unitId. Each reply is parsed with Gson into a
 * bean list whose order matches the spinner rows, so a row position indexes the beans directly.
 * Submitting checks six text fields and posts them with unitId and the user from logMap. On a
 * reply code of 200 it hands a flag back to the caller and closes.
 */
package mmz.com.a08_android_jingcong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mmz.com.a08_android_jingcong.bean.MaterialTypeBean;
import mmz.com.a08_android_jingcong.bean.MaterialUnitBean;
import mmz.com.a08_android_jingcong.bean.ResultBean;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MaterialRecordProviderAddActivity extends AppCompatActivity {
    private Spinner spinner_type, spinner_unit;
    private EditText edit_parameter, edit_price, edit_material, edit_provider, edit_address, edit_mobile;

    /**
     * Row labels for the unit spinner; each unit reply replaces this list with a new one.
     */
    private List<String> list_unit = new ArrayList<String>();
    /**
     * Row labels for the type spinner; each type reply clears and refills this same list.
     */
    private List<String> list_type = new ArrayList<String>();
    /**
     * These ids are set only from spinner selections. unitId goes back to null whenever the type
     * changes, so a unit from an earlier type is never submitted with a later one.
     */
    private String unitId, typeId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_record_provider_add);

        // Views are bound first, because the type reply fills spinner_type.
        initView();
        getTypeForService();
    }

    private void initView() {
        spinner_type = (Spinner) findViewById(R.id.spinner_type);
        spinner_unit = (Spinner) findViewById(R.id.spinner_unit);

        edit_parameter = (EditText) findViewById(R.id.edit_parameter);
        edit_price = (EditText) findViewById(R.id.edit_price);
        edit_material = (EditText) findViewById(R.id.edit_material);
        edit_provider = (EditText) findViewById(R.id.edit_provider);
        edit_address = (EditText) findViewById(R.id.edit_address);
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
    }

    //获取材料类型
    private void getTypeForService() {
        MyApplication myApplication = (MyApplication) getApplicationContext();
        RequestParams requestParams = new RequestParams("http://203.0.113.10/18jingcong/service/MaterialTypeService.php");
        requestParams.addParameter("userId", myApplication.logMap.get("log_userid"));
        requestParams.addParameter("username", myApplication.logMap.get("log_username"));
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                Log.i("------", result.toString());

                Gson gson = new Gson();
                // TypeToken keeps the generic List<MaterialTypeBean> type, which a plain class
                // literal would lose to erasure.
                Type type = new TypeToken<List<MaterialTypeBean>>() {
                }.getType();
                final List<MaterialTypeBean> list_beans = gson.fromJson(result, type);

                // list_type is refilled in the same order as list_beans, so the position chosen
                // below indexes list_beans directly. For example, with beans [A, B], picking row 1
                // sets typeId to B's id.
                list_type.clear();
                for (MaterialTypeBean bean : list_beans) {
                    list_type.add(bean.getType());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MaterialRecordProviderAddActivity.this, android.R.layout.simple_list_item_1, list_type);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_type.setAdapter(adapter);
                // Android spinners report their initial row once laid out, so a non-empty type
                // list also triggers the first unit request without a tap.
                spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Log.i("------", position + "///" + id);
                        typeId = list_beans.get(position).getId();
                        unitId = null; // 单位随类型重新选

                        // Each selection sends a new unit request, built from the typeId just
                        // stored.
                        getUnitForService();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure no adapter is set, so the type spinner stays empty and no unit
                // request follows.
                Toast.makeText(MaterialRecordProviderAddActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    //获取单位
    private void getUnitForService() {
        MyApplication myApplication = (MyApplication) getApplicationContext();
        RequestParams requestParams = new RequestParams("http://203.0.113.10/18jingcong/service/MaterialUnitService.php");
        requestParams.addParameter("userId", myApplication.logMap.get("log_userid"));
        requestParams.addParameter("username", myApplication.logMap.get("log_username"));
        // The server returns only the units of this type; typeId is read when the request is
        // built.
        requestParams.addParameter("typeId", typeId);
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                Log.i("------", result.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<List<MaterialUnitBean>>() {
                }.getType();
                final List<MaterialUnitBean> list_beans = gson.fromJson(result, type);

                // A fresh list is built each time and wrapped by the adapter below. Its positions
                // match list_beans, as with the types.
                list_unit = new ArrayList<>();
                for (MaterialUnitBean bean : list_beans) {
                    list_unit.add(bean.getUnit());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MaterialRecordProviderAddActivity.this, android.R.layout.simple_list_item_1, list_unit);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_unit.setAdapter(adapter);
                spinner_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Log.i("------", position + "///" + id);
                        // The unit id comes from the bean at the same position as the chosen row.
                        unitId = list_beans.get(position).getId();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MaterialRecordProviderAddActivity.this, "无法获取数据", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    //提交
    public void onClick_submit(View v) {
        // All six fields are trimmed, so a field holding only spaces counts as empty.
        String material = edit_material.getText().toString().trim();
        String price = edit_price.getText().toString().trim();
        String parameter = edit_parameter.getText().toString().trim();
        String provider = edit_provider.getText().toString().trim();
        String address = edit_address.getText().toString().trim();
        String mobile = edit_mobile.getText().toString().trim();

        // Checks run in a fixed order and stop at the first empty field, each with its own prompt.
        // For example, if material is filled and price holds "  ", the trim leaves "", so the
        // price prompt shows and nothing is sent.
        if (material.isEmpty()) {
            Toast.makeText(this, "请输入材料名称！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (price.isEmpty()) {
            Toast.makeText(this, "请输入价格！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (parameter.isEmpty()) {
            Toast.makeText(this, "请输入材料参数！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (provider.isEmpty()) {
            Toast.makeText(this, "请输入供应商名称！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (address.isEmpty()) {
            Toast.makeText(this, "请输入供应商地址！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mobile.isEmpty()) {
            Toast.makeText(this, "请输入供应商电话！", Toast.LENGTH_SHORT).show();
            return;
        }

        MyApplication myApplication = (MyApplication) getApplicationContext();
        // The user id and name come from the application's logMap, as in the type and unit
        // requests.
        RequestParams requestParams = new RequestParams("http://203.0.113.10/18jingcong/service/MaterialRecordAddService.php");
        requestParams.addParameter("userId", myApplication.logMap.get("log_userid"));
        requestParams.addParameter("username", myApplication.logMap.get("log_username"));
        requestParams.addParameter("project", "");
        requestParams.addParameter("material", material);
        requestParams.addParameter("price", price);
        requestParams.addParameter("unitId", unitId);
        requestParams.addParameter("parameter", parameter);
        requestParams.addParameter("remark", "");
        requestParams.addParameter("provider", provider);
        requestParams.addParameter("mobile", mobile);
        requestParams.addParameter("address", address);
        requestParams.addParameter("type", "0");
        x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                Log.i("------", result.toString());

                Gson gson = new Gson();
                // The server's message is shown whatever the code is; only code 200 closes the
                // form.
                ResultBean bean = gson.fromJson(result, ResultBean.class);
                int code = bean.getCode();
                String msg = bean.getMsg();
                Toast.makeText(MaterialRecordProviderAddActivity.this, msg + "...", Toast.LENGTH_SHORT).show();

                if (200 == code) {
                    // The caller gets RESULT_IFADD = true under the RESULT_CANCELED result code,
                    // so it must read the extra, not the code, to learn that a record was added.
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_IFADD", true);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure the form stays open with its input, so the user can submit
                // again.
                Toast.makeText(MaterialRecordProviderAddActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    public void onClick_back(View view) {
        finish();
    }

}
