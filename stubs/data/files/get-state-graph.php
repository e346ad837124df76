<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Marks graph</title></head>
<body style="font-family:sans-serif">
<h2>Marks graph (state)</h2>
<div id="g">Loading...</div>
<script>
var q = new URLSearchParams(location.search);
fetch('progressReport.php', {method: 'POST', body: JSON.stringify({school_id: q.get('school_id'), reg_id: q.get('reg_id'), password: q.get('password')})})
  .then(function (r) { return r.json(); })
  .then(function (d) {
    var g = document.getElementById('g');
    if (d.status != 'success') { g.textContent = d.message; return; }
    var h = '';
    Object.keys(d.exam_marks || {}).forEach(function (e) {
      h += '<h3>' + e + '</h3>';
      d.exam_marks[e].forEach(function (s) {
        h += '<div>' + s.subject_name + ' <span style="display:inline-block;background:#1565c0;height:12px;width:' + (2 * s.percentage) + 'px"></span> ' + s.percentage + '%</div>';
      });
    });
    g.innerHTML = h;
  });
</script>
</body></html>
